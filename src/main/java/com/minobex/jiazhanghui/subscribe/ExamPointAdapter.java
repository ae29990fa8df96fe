/*
 * Adapts a list of ExamPoint items to a ListView and recycles rows through a ViewHolder stored in
 * each row's tag. Each new row inflates exam_point_item and caches its title and sp TextViews.
 * Binding for a position goes through setConvertView, and a caller can register an AdapterCallBack
 * for avatar and action clicks.
 */
package com.minobex.jiazhanghui.subscribe;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.mode.ExamPoint;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class ExamPointAdapter extends BaseAdapter {
	private List<ExamPoint> mItems;
	AdapterCallBack mActionCallBack;
	int lineHeight = CommonUtil.dip2px(1);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);
	public static interface AdapterCallBack {
		public void onAvatorClick(int position, int feedId, int sex);
		public void onActionClick(ExamPoint item, int position);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setData(null) shows no rows.
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * Keeps the caller's list by reference, so later changes to it appear after the next notify.
	 */
	public void setData(List<ExamPoint> classItems) {
		setData(classItems, true);
	}

	/**
	 * Passing false lets a caller make several updates and notify only once.
	 */
	public void setData(List<ExamPoint> classItems, boolean notifyDataSetChanged) {
		mItems = classItems;
		if (notifyDataSetChanged) {
			notifyDataSetChanged();
		}
	}
	
	public List<ExamPoint> getData( ) {
		return mItems;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when no list is set; an out-of-range position still throws from
		// List.get.
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only new rows inflate the layout; recycled rows reuse the holder kept in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.exam_point_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.exam_point_item_title);
			viewHolder.sp = (TextView) convertView.findViewById(R.id.exam_point_item_sp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(viewHolder != null){
			setConvertView(viewHolder,position,convertView);
		}
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder,final int position,View convertView) {

	}

	public void setAdatperCallBack(AdapterCallBack callBack) {
		this.mActionCallBack = callBack;
	}

	static class ViewHolder {
		TextView title;
		TextView sp;
	}
}
