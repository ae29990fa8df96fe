/*
 * Backs the search history list. Each SearchHistory row shows its name with a search icon on the
 * left and an arrow on the right. Any row whose name equals the clear string is drawn as a centred
 * clear button. Tapping that row empties the list and deletes stored history of its type, while
 * any other row passes its name to the AdapterCallBack. setData keeps the caller's list object
 * rather than a copy.
 */
package com.minobex.jiazhanghui.profile;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.manager.SearchHistoryManager;
import com.minobex.jiazhanghui.mode.SearchHistory;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	/**
	 * Same object the caller passed in, so clearing it here also empties the caller's list.
	 */
	private List<SearchHistory> mItems;
	AdapterCallBack mActionCallBack;
	int mDrawablePadding = CommonUtil.dip2px(10);
	/**
	 * Rows whose name equals this text are treated as the clear row, in both layout and click
	 * handling.
	 */
	String clearSearchStr = BaseApplication.getResString(R.string.search_history_clear);

	/**
	 * All three drawables are shared by every row, and their bounds are set again on each bind.
	 */
	Drawable itemLeftIcon = BaseApplication.mContext.getResources().getDrawable(R.drawable.icon_search_lit);
	Drawable itemRightIcon = BaseApplication.mContext.getResources().getDrawable(R.drawable.go_topleft);
	Drawable clearLeftIcon = BaseApplication.mContext.getResources().getDrawable(R.drawable.icon_empty);

	String viewCountStr = BaseApplication
			.getResString(R.string.active_list_view_count);
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);

	public SearchHistoryAdapter() {
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<SearchHistory> items) {
		setData(items, true);
	}

	/**
	 * With isRefresh false, the list is stored but the view is not redrawn.
	 */
	public void setData(List<SearchHistory> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	public List<SearchHistory> getData() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the item root's layout params are not applied; hence the
			// lint suppression.
			convertView = mInflater.inflate(R.layout.search_history_item,
					null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.search_history_item_name);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null) {
			setConvertView(viewHolder, position, convertView);
		}
		return convertView;
	}

	public void setConvertView(final ViewHolder viewHolder,
										int position, final View convertView) {
		final SearchHistory searchHistory = (SearchHistory) getItem(position);
		viewHolder.name.setText(searchHistory.name);
		// The layout params are changed in place. Both branches set the width because a recycled
		// view may last have shown the other kind of row.
		final RelativeLayout.LayoutParams nameLp = (RelativeLayout.LayoutParams) viewHolder.name
				.getLayoutParams();
		if (clearSearchStr.equals(searchHistory.name)) {
			nameLp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			clearLeftIcon.setBounds(0, 0, clearLeftIcon.getMinimumWidth(),
					clearLeftIcon.getMinimumHeight());
			viewHolder.name.setCompoundDrawables(clearLeftIcon, null, null,
					null);
			viewHolder.name.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
		} else {
			itemLeftIcon.setBounds(0, 0, itemLeftIcon.getMinimumWidth(),
					itemLeftIcon.getMinimumHeight());
			itemRightIcon.setBounds(0, 0, itemRightIcon.getMinimumWidth(),
					itemRightIcon.getMinimumHeight());
			viewHolder.name.setCompoundDrawables(itemLeftIcon, null,
					itemRightIcon, null);
			nameLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			viewHolder.name.setCompoundDrawablePadding(mDrawablePadding);
			viewHolder.name.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);
		}

		// A new listener is attached on each bind so that it captures this position's item, not
		// the one a recycled view held before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clearSearchStr.equals(searchHistory.name)) {
					// The list is emptied, and setData redraws it, before stored history of the
					// row's type is deleted.
					mItems.clear();
					setData(mItems);
					SearchHistoryManager.getInstance().clearByType(
							SearchHistory.class, searchHistory.type);
				} else {

					// Without a callback, tapping an ordinary row does nothing.
					if (mActionCallBack != null) {
						mActionCallBack.onViewClick(searchHistory.name);
					}
				}
			}
		});
	}
	static class ViewHolder {
		TextView name;
	}

	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		mActionCallBack = actionCallBack;
	}

	public interface AdapterCallBack {
		public void onViewClick(String str);
	}
}
