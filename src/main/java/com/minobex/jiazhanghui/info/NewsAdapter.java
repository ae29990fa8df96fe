/*
 * Adapter for news list rows. It holds a List of News, inflates news_item rows, reuses them
 * through a ViewHolder stored in the view tag, and fills each row with title, summary and an
 * image. Taps on a row go to an optional AdapterCallBack with the News item and its position.
 */
package com.minobex.jiazhanghui.info;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.mode.News;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private List<News> mItems;
    int lineHeight = CommonUtil.dip2px(1);
    int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
    LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<News> list) {
        setData(list, true);
    }

    /**
     * Passing refresh as false swaps the list without notifying, so the list view keeps its old
     * rows until notifyDataSetChanged is called.
     */
    public void setData(List<News> list, boolean refresh) {
        mItems = list;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public List<News> getData() {
        return mItems;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set; getCount then reports 0, so the list view does not ask
        // for positions.
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list order changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when there is no recycled view; its holder is kept in the view
        // tag for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.news_item, null);
            holder.pic = (ImageView) convertView.findViewById(R.id.news_item_pic);
            holder.title = (TextView) convertView.findViewById(R.id.news_item_title);
            holder.content = (TextView) convertView.findViewById(R.id.news_item_content);
            holder.sp = convertView.findViewById(R.id.news_item_sp);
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
     * The click listener is replaced on every bind, so a recycled row reports the item and
     * position it shows now.
     */
    public void setConvertView(ViewHolder holder, final int position, final View convertView) {
        final News item = (News) getItem(position);
        holder.title.setText(item.title);
        holder.content.setText(item.summary);
        // The image is loaded into the row's ImageView by the item's image name through
        // HttpManager.
        HttpManager.getInstance().loadCommonImage(holder.pic, item.imgIdxName);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a callback is set through setAdatperCallBack.
                if (mActionCallBack != null) {
                    mActionCallBack.onActionClick(item, position);
                }
            }
        });
    }

    AdapterCallBack mActionCallBack;

    public void setAdatperCallBack(AdapterCallBack actionCallBack) {
        mActionCallBack = actionCallBack;
    }

    public interface AdapterCallBack {

        void onActionClick(News item, int position);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        public View sp;
        ImageView pic;
        TextView title;
        TextView content;
    }
}
