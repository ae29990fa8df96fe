/*
 * Backs a list of orders, where each row shows the service picture, name and ordered count with
 * unit, the price in yuan, and a paid or unpaid status. A row is inflated once and then reused
 * through a ViewHolder kept in its tag, and setConvertView refills the row for the order at that
 * position. A tap on a row goes to the AdapterCallBack that was set, and a tap on the status label
 * opens login when no user is logged in. setData keeps the caller's list itself, so later changes
 * to that list show after the next notify.
 */
package com.minobex.jiazhanghui.profile;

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
import com.minobex.jiazhanghui.login.LoginActivity;
import com.minobex.jiazhanghui.mode.Order;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	/**
	 * Null until setData is called; until then getCount reports zero and getItem returns null.
	 */
	private List<Order> mItems;
	int lineHeight = CommonUtil.dip2px(1);
	/**
	 * Colors are read once when the adapter is built and reused for every row's status label.
	 */
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	int yellowTextColor = BaseApplication.getResColor(R.color.theme_yellow);

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<Order> items) {
		setData(items, true);
	}

	/**
	 * With isRefresh false the list is swapped without telling the view, so the caller must call
	 * notifyDataSetChanged before the rows reflect it.
	 */
	public void setData(List<Order> items, boolean isRefresh) {
		this.mItems = items;
		if (isRefresh)
			notifyDataSetChanged();
	}

	public List<Order> getData() {
		return mItems;
	}

	@Override
	public Object getItem(int position) {
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the row's place in the list rather than
		// the order.
		return position;
	}

	LayoutInflater mInflater;

	public OrderAdapter() {
		// Uses the application context, so BaseApplication.mContext must already be set when an
		// adapter is built.
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row looks up its child views once; recycled rows get them back from the ViewHolder
		// in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_item, null);
			viewHolder.pic = (ImageView) convertView
					.findViewById(R.id.order_item_pic);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.order_item_title);
			viewHolder.count = (TextView) convertView
					.findViewById(R.id.order_item_count);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.order_item_price);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.order_item_status);
			viewHolder.sp = convertView.findViewById(R.id.order_item_sp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null) {
			setConvertView(viewHolder, position, convertView);
		}
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, final int position,
			View convertView) {
		// When the order has no service, the title, picture and count are not written and keep
		// what the reused row showed before.
		final Order item = (Order) getItem(position);
		if (item.service != null) {
			viewHolder.title.setText(item.service.name);
			HttpManager.getInstance().loadCommonImage(viewHolder.pic,
					item.service.img);
			// For example, num 3 and unit 次 give 订购数：3次.
			viewHolder.count.setText("订购数：" + item.num + item.service.unit);
		}
		viewHolder.price.setText(item.price + "元");
		if (item.service != null) {
			HttpManager.getInstance()
					.loadCommonImage(viewHolder.pic, item.service.img);
		}
		// payStatus 1 shows the success text in gray; any other value, including 0, shows the
		// unpaid text in theme yellow.
		if (item.payStatus == 1) {
			viewHolder.status.setText(R.string.pay_status_success);
			viewHolder.status.setTextColor(grayTextColor);
		} else {
			viewHolder.status.setText(R.string.pay_status_not);
			viewHolder.status.setText(R.string.pay_status_not);
			viewHolder.status.setTextColor(yellowTextColor);
		}

		// A new listener is set on each bind so it captures this row's order and position;
		// mAdapterCallBack is read at click time, so a callback set after binding still receives
		// the tap.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapterCallBack != null) {
					mAdapterCallBack.onActionClick(item,position);
				}
			}
		});
		// Only the login check runs here; a tap from a logged-in user does nothing further.
		viewHolder.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BaseApplication.checkLogin()) {
					LoginActivity.show();
				}
			}
		});
	}

	static class ViewHolder {
		TextView title;
		TextView count;
		TextView status;
		TextView price;
		ImageView pic;
		public View sp;
	}

	AdapterCallBack mAdapterCallBack;


	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		mAdapterCallBack = actionCallBack;
	}

	/**
	 * Implemented by the owning screen to handle a row tap with the tapped order and its position.
	 */
	public interface AdapterCallBack {
		public void onActionClick(Order order,int position);
	}
}
