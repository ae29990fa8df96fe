/*
 * Adapts a list of College objects to rows that each show the school name. setData swaps the list
 * and refreshes the view unless told not to, and tapping a row passes that row's College and
 * position to the callback set through setAdatperCallBack, if one is set.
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
import com.minobex.jiazhanghui.mode.College;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class CollegeScoreAdapter extends BaseAdapter {

    private List<College> mItems;

    int lineHeight = CommonUtil.dip2px(1);

    int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);

    LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

    public int getCount() {
        // A null list counts as empty instead of throwing.
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<College> items) {
        setData(items, true);
    }

    public void setData(List<College> items, boolean isUpdate) {
        // The list is stored by reference, so changes made by the caller show up after the next
        // refresh.
        this.mItems = items;
        if (isUpdate) {
            this.notifyDataSetChanged();
        }
    }

    public List<College> getData() {
        return mItems;
    }

    public Object getItem(int item) {
        // Returns null only when no list is set; an out-of-range position still throws from
        // List.get.
        return mItems == null ? null : mItems.get(item);
    }

    public long getItemId(int id) {
        return id;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated once per row and their lookups cached in the tag; recycled rows reuse
        // the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.college_score_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.college_score_item_title);
            viewHolder.sp = convertView.findViewById(R.id.college_score_item_sp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder != null) {
            setConvertView(viewHolder, position, convertView);
        }
        return convertView;
    }

    public void setConvertView(ViewHolder viewHolder, final int position, View convertView) {
        final College college = (College) getItem(position);
        viewHolder.title.setText(college.schName);

        // A new listener is bound on every bind so a recycled row reports its current college and
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while no callback is set.
                if (mActionCallBack != null) {
                    mActionCallBack.onItemClick(college, position);
                }
            }
        });

    }

    static class ViewHolder {
        TextView title;
        public View sp;

    }

    public void setAdatperCallBack(AdapterCallBack actionCallBack) {
        this.mActionCallBack = actionCallBack;
    }

    AdapterCallBack mActionCallBack;

    public interface AdapterCallBack {
        public void onItemClick(College college, int position);
    }
}
