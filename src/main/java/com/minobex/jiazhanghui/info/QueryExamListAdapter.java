/*
 * Adapts a list of Exam objects to rows that show each exam name above a separator, and reports
 * taps through ActionCallBack. getView reuses rows by keeping their child views in a ViewHolder
 * stored as the row's tag, then setConvertView binds the name, the separator height and a click
 * listener for that position. setData swaps in the caller's list and refreshes the view unless
 * told not to.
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
import com.minobex.jiazhanghui.mode.Exam;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

@SuppressLint("RtlHardcoded")
public class QueryExamListAdapter extends BaseAdapter {

    private List<Exam> mItems;
    int count = 0;
    int current;
    int spHeight = CommonUtil.dip2px(1);
    int mSelectColor = BaseApplication.getResColor(R.color.blueColor);
    LayoutInflater mInflater;
    ActionCallBack mActionCallBack;

    public interface ActionCallBack {

        public void onItemClick(Exam item, int position);
    }

    public void setActionCallBack(ActionCallBack actionCallBack) {
        this.mActionCallBack = actionCallBack;
    }

    static class ViewHolder {
        TextView name;
        View sp;

    }

    public QueryExamListAdapter() {

        mInflater = LayoutInflater.from(BaseApplication.mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setData is called.
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<Exam> items) {
        setData(items, true);
    }

    /**
     * Keeps the caller's list reference; passing notify as false lets the caller make several
     * changes before refreshing.
     */
    public void setData(List<Exam> items, boolean notify) {
        mItems = items;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public List<Exam> getData() {
        return mItems;
    }

    @Override
    public Object getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.new_dictionary_item, null);

            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.dictionary_item_name);
            viewHolder.sp = convertView.findViewById(R.id.dictionary_item_sp);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder != null) {
            setConvertView(viewHolder, position, convertView);
        }
        return convertView;
    }

    public void setConvertView(final ViewHolder viewHolder, final int position,
                               View convertView) {
        final Exam exam = (Exam) getItem(position);

        viewHolder.name.setText(exam.examName);


        // The last row's separator is set to 1 pixel and every other row's to spHeight, the pixel
        // size dip2px returns for 1.
        if (position == mItems.size() - 1) {
            viewHolder.sp.getLayoutParams().height = 1;
        } else {
            viewHolder.sp.getLayoutParams().height = 1 * spHeight;
        }

        // A new listener is set on every bind because recycled rows move between positions. It
        // captures this position and exam, and only when a callback is set does it record the
        // position in current and call the callback.
        convertView.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {

                if (null != mActionCallBack) {
                    current = position;
                    mActionCallBack.onItemClick(exam, position);
                }

            }
        });

    }

}
