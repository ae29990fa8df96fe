/*
 * Adapter that lists Order items, showing each service's name and image, and passes row taps to a
 * registered callback. Rows are recycled through a ViewHolder stored in the row view's tag.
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
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.mode.Order;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class HomeworkTestlistAdapter extends BaseAdapter {

	private List<Order> mItems;
	int lineHeight = CommonUtil.dip2px(1f);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	int yellowTextColor = BaseApplication.getResColor(R.color.theme_yellow);

	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

	@Override
	public int getCount() {
		// Before any list is set the adapter has no rows, and getItem returns null.
		return (mItems == null) ? 0 : mItems.size();
	}

	public void setData(List<Order> items) {
		setData(items, true);
	}

	/**
	 * With isRefresh false the list is swapped without notifying the attached view; the caller
	 * must call notifyDataSetChanged before the view next asks for rows.
	 */
	public void setData(List<Order> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	public List<Order> getData() {
		return mItems;
	}

	@Override
	public Object getItem(int position) {
		return (mItems == null) ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position; 
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is passed in; otherwise the holder
		// stored in its tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.new_subscribe_list_item, null);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.new_subscribe_img);
			viewHolder.title = (TextView) convertView.findViewById(R.id.subscribe_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.subscribe_content);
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
		final Order order = (Order) getItem(position); 
		viewHolder.title.setText(order.service.name);
		HttpManager.getInstance().loadCommonImage(viewHolder.pic, order.service.img);
		// The listener is set again on every bind, so a recycled row reports the order and
		// position it now shows; taps do nothing until a callback is set.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapterCallBack != null) {
					mAdapterCallBack.onActionClick(order, position);
				}
			}
		});
	}


	public static interface AdapterCallBack {
		public void onActionClick(Order order, int position);
	}

	static class ViewHolder {
		ImageView pic; 
		TextView title;		//标题
		TextView time;		//描述内容
	}   

	AdapterCallBack mAdapterCallBack;
	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		mAdapterCallBack = actionCallBack;
	}

}
