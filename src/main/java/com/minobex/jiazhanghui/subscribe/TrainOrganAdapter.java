/*
 * Supplies a list of TrainOrgan entries to a ListView, keeping a reference to the list handed to
 * setData. getView inflates train_organ_item only when no recycled row is offered. It caches the
 * row's five child views in a ViewHolder stored as the row's tag, then passes holder, position and
 * row to setConvertView. AdapterCallBack is the listener type a host registers through
 * setAdatperCallBack.
 */
package com.minobex.jiazhanghui.subscribe;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.mode.TrainOrgan;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class TrainOrganAdapter extends BaseAdapter {

    /**
     * One dip converted to pixels and the gray text color are both resolved once, when the adapter
     * is built.
     */
    int lineHeight = CommonUtil.dip2px(1.0F);
    int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);

    LayoutInflater mInflater;

    static class ViewHolder {
        TextView title;
        ImageView logo;
        TextView summary;
        TextView sp;
        TextView subjects;
    }

    public TrainOrganAdapter() {
        mInflater = LayoutInflater.from(BaseApplication.mContext);

    }

    private List<TrainOrgan> mItems;

    @Override
    public int getCount() {
        // A null list reads as an empty adapter.
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<TrainOrgan> items) {
        setData(items, true);
    }

    /**
     * With isRefresh false the list is swapped without a redraw, so the ListView is not told until
     * notifyDataSetChanged is called.
     */
    public void setData(List<TrainOrgan> items, boolean isRefresh) {
        mItems = items;
        if (isRefresh)
            notifyDataSetChanged();

    }

    public List<TrainOrgan> getData() {
        return mItems;

    }

    @Override
    public Object getItem(int position) {
        // Returns null only when no list is set; an out-of-range position goes straight to
        // List.get.
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id changes when its row moves.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // The row is inflated without a parent, so root attributes that need a parent are not
            // applied; the lint warning for this is suppressed.
            convertView = mInflater.inflate(R.layout.train_organ_item, null);

            viewHolder.title = (TextView) convertView.findViewById(R.id.train_organ_item_title);
            viewHolder.summary = (TextView) convertView.findViewById(R.id.train_organ_item_summary);
            viewHolder.subjects = (TextView) convertView.findViewById(R.id.train_organ_item_subject_value);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.train_organ_item_pic);
            viewHolder.sp = (TextView) convertView.findViewById(R.id.train_organ_item_sp);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder in the tag, so the view lookups are not
            // repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder != null)
            setConvertView(viewHolder, position, convertView);
        return convertView;
    }

    public void setConvertView(ViewHolder viewHolder, final int position, final View convertView) {

    }

    public void setAdatperCallBack(AdapterCallBack actionCallBack) {
        mActionCallBack = actionCallBack;
    }

    AdapterCallBack mActionCallBack;

    public static interface AdapterCallBack {
        void onAvatorClick(int placeId, int position, int subscribeId);

        void onActionClick(TrainOrgan trainOrgan, int position);
    }

}
