/*
 * Feeds a list of orders into a list view, one row per order showing the service name, picture,
 * quantity with unit, price in yuan and a pay-status label. Rows are inflated once and then reused
 * through a ViewHolder stored as the row's tag. Each bind re-attaches two listeners. A row tap
 * goes to the registered AdapterCallBack with the order and its position. A tap on the status
 * label opens the login screen when no user is logged in. setData replaces the whole list and by
 * default redraws.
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
import com.minobex.jiazhanghui.login.LoginActivity;
import com.minobex.jiazhanghui.mode.Order;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	/**
	 * Set through setAdatperCallBack; while it is null, row taps are ignored.
	 */
	AdapterCallBack mAdapterCallBack;

	public static interface AdapterCallBack {
		void onActionClick(Order order, int position);
	}

	private List<Order> mItems;

	int lineHeight = CommonUtil.dip2px(1);

	/**
	 * Resolved once when the adapter is built; paid orders get the gray color and unpaid ones the
	 * yellow.
	 */
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	int yellowTextColor = BaseApplication.getResColor(R.color.theme_yellow);

	LayoutInflater mInflater;

	public OrderAdapter() {
		super();

		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the view shows no rows before the first setData.
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<Order> items) {

		setData(items, true);
	}

	/**
	 * The list is kept by reference, not copied. With isRefresh false the view keeps drawing the
	 * old rows until something else calls notifyDataSetChanged.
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

		// A null list yields null, while a position outside the list throws from List.get.
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids follow row order rather than the order itself.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A new row is inflated only when there is none to recycle; the holder caches the child
		// lookups so recycled rows skip findViewById.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_item, null);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.order_item_pic);
			viewHolder.title = (TextView) convertView.findViewById(R.id.order_item_title);
			viewHolder.count = (TextView) convertView.findViewById(R.id.order_item_count);
			viewHolder.price = (TextView) convertView.findViewById(R.id.order_item_price);
			viewHolder.status = (TextView) convertView.findViewById(R.id.order_item_status);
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

	public void setConvertView(ViewHolder viewHolder, final int position, View view) {
		// Assumes a non-null order at this position, since order.service is read right away.
		final Order order = (Order) getItem(position);
		// When service is null, the title, picture and count keep whatever the recycled row last
		// showed.
		if (order.service != null) {
			viewHolder.title.setText(order.service.name);
			HttpManager.getInstance().loadCommonImage(viewHolder.pic, order.service.img);
			// For example, num 3 with unit "X" reads "订购数：3X".
			viewHolder.count.setText("订购数：" + order.num + order.service.unit);
		}
		viewHolder.price.setText(order.price + "元");

		// Only payStatus 1 counts as paid; 0 or any other value shows the not-paid text in yellow.
		if (order.payStatus == 1) {
			viewHolder.status.setText(R.string.pay_status_success);
			viewHolder.status.setTextColor(grayTextColor);
		} else {
			viewHolder.status.setText(R.string.pay_status_not);
			viewHolder.status.setText(R.string.pay_status_not);
			viewHolder.status.setTextColor(yellowTextColor);

		}
		// Listeners are replaced on every bind, so a recycled row reports its current order and
		// position, not the ones it was first built for.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAdapterCallBack != null) {
					mAdapterCallBack.onActionClick(order, position);
				}
			}
		});
		viewHolder.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a user is already logged in, tapping the status does nothing here.
				if (!BaseApplication.checkLogin()) {
					LoginActivity.show();
				}
			}
		});
	}

	static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView count;
		TextView price;
		public View sp;
		TextView status;
	}

	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		mAdapterCallBack = actionCallBack;
	}

}
