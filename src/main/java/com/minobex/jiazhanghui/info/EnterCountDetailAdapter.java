/*
 * Feeds a ListView with admission-count rows, one EnterCount per row, each showing province,
 * batch, subject type, a score and a count. getView reuses recycled rows through a ViewHolder kept
 * in the view tag, and setConvertView then fills that holder. setData keeps the caller's list
 * reference. A year heading appears on a row only when its year differs from the row above, so
 * rows with the same year sit under one heading.
 */
package com.minobex.jiazhanghui.info;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.mode.EnterCount;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class EnterCountDetailAdapter extends BaseAdapter {
    /**
     * Null until setData is called; getCount and getItem treat null as an empty list.
     */
    private List<EnterCount> mItems;
    int lineHeight = CommonUtil.dip2px(1);
    int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
    LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);
    AdapterCallBack mActionCallBack;

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<EnterCount> items) {
        setData(items, true);
    }

    /**
     * Stores the reference as given. A caller that changes the list later must notify again for
     * the ListView to redraw, and passing isNotify false defers the redraw.
     */
    public void setData(List<EnterCount> items, boolean isNotify) {
        this.mItems = items;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    public List<EnterCount> getData() {
        return this.mItems;
    }

    @Override
    public Object getItem(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException; the ListView only asks
        // for positions below getCount.
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout_* attributes on the item's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.enter_count_detail_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.enter_count_detail_item_title);
            holder.province = (TextView) convertView.findViewById(R.id.enter_count_detail_item_province);
            holder.schoolType = (TextView) convertView.findViewById(R.id.enter_count_detail_item_school_type);
            holder.batch = (TextView) convertView.findViewById(R.id.enter_count_detail_item_batch);
            holder.pjScore = (TextView) convertView.findViewById(R.id.enter_count_detail_item_pj_score);
            holder.count = (TextView) convertView.findViewById(R.id.enter_count_detail_item_count);
            holder.sp = convertView.findViewById(R.id.enter_count_item_sp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null) {
            setConvertView(holder, position, convertView);
        }
        return convertView;
    }

    /**
     * A missing province, batch or kmType gives an empty string, which also clears text left from
     * the row's previous use.
     */
    public void setConvertView(ViewHolder holder, int position, final View convertView) {
        final EnterCount item = (EnterCount) getItem(position);
        if (item.province != null) {
            holder.province.setText(item.province.text);
        } else {
            holder.province.setText("");
        }
        if (item.batch != null) {
            holder.batch.setText(item.batch.text);
        } else {
            holder.batch.setText("");
        }

        if (item.kmType != null) {
            holder.schoolType.setText(item.kmType.text);
        } else {
            holder.schoolType.setText("");
        }

        // Numbers go through String.valueOf because setText(int) would treat them as resource ids.
        holder.pjScore.setText(String.valueOf(item.varScore));
        holder.count.setText(String.valueOf(item.num));
        holder.title.setText(item.years + "年录取人数");

        EnterCount previous = null;
        if (position > 0) {
            previous = (EnterCount) getItem(position - 1);
        }

        // Example: years 2015, 2015, 2016 show the heading on rows 0 and 2 and hide it on row 1,
        // and a year of 0 always hides it. Every branch sets visibility because a recycled row may
        // still hold the other state.
        if (item.years != 0) {
            if (previous != null) {
                if (item.years == previous.years) {
                    holder.title.setVisibility(View.GONE);
                } else {
                    holder.title.setVisibility(View.VISIBLE);
                }
            } else {
                holder.title.setVisibility(View.VISIBLE);
            }
        } else {
            holder.title.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Caches one inflated row's child views and is stored as that row's tag.
     */
    static class ViewHolder {
        public View sp;
        TextView title;
        TextView province;
        TextView schoolType;
        TextView batch;
        TextView pjScore;
        TextView count;
    }

    public void setAdatperCallBack(AdapterCallBack callBack) {
        this.mActionCallBack = callBack;
    }

    public interface AdapterCallBack {
        public void onActionClick(EnterCount item, int position, TextView tv);

        public void onAvatorClick(int position, int action);
    }

}
