/*
 * List adapter that shows one college name (schName) per row from a List<College>. Each row
 * reports the college's unId and position to an optional AdapterCallBack when tapped. setData
 * swaps in the list and refreshes by default, and getView reuses rows through a ViewHolder stored
 * as the view tag.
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

public class EnterCountAdapter extends BaseAdapter {
	private List<College> mItems;
	int lineHeight = CommonUtil.dip2px(1);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	LayoutInflater mInflater;
	AdapterCallBack mActionCallBack;
	public EnterCountAdapter(){
		mInflater =LayoutInflater.from(BaseApplication.mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before setData.
		return mItems == null ? 0 : mItems.size();
	}
	
	public void setData(List<College> items){
		setData(items, true);
	}

	/**
	 * With isRefresh false the list is only stored; the caller must call notifyDataSetChanged
	 * later for the rows to change.
	 */
	public void setData(List<College> items, boolean isRefresh) {
		this.mItems = items;
		if(isRefresh)
		   notifyDataSetChanged();
	}
	
	public List<College> getData(){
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views looked up only when there is no recycled view;
		// recycled rows reuse the holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.enter_count_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.enter_count_item_title);
			holder.sp = convertView
					.findViewById(R.id.enter_count_item_sp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder != null)
			setConvertView(holder, position, convertView);
		return convertView;
	}

	public void setConvertView(ViewHolder holder,final int position, View convertView) {
		final College college = (College) getItem(position);
		holder.title.setText(college.schName);
		// The listener is reset on every bind so a recycled row reports its current college; the
		// callback is read at click time, so it may be set after rows are shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mActionCallBack != null){
					mActionCallBack.onItemClick(college.unId, position);
				}
			}
		});
	}
	
	public void setAdatperCallBack(AdapterCallBack actionCallBack){
		this.mActionCallBack = actionCallBack;
	}
	
	public interface AdapterCallBack{
		public void onItemClick(int unId, int position);
	}
	
	static class ViewHolder {
		TextView title;
		public View sp;
	}
}
