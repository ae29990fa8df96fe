/*
 * Backs a list of Dictionary entries: setData swaps in the list and redraws, getView recycles rows
 * through a ViewHolder kept in the view tag, and setConvertView binds each row's text, colour and
 * the height of its sp view. A tap clears isSelected on every item of the current list, sets it on
 * the tapped one, redraws, and then hands the item and its position to the ActionCallBack if one
 * is set.
 */
package com.minobex.jiazhanghui.base;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.mode.Dictionary;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

/**
 * Rows of dictionary names for the query popups. The entry last picked in a list keeps
 * isSelected, so it shows in the select colour when the same list is shown again.
 */
public class DictionaryAdapter extends BaseAdapter {

	private List<Dictionary> mItems;
	/**
	 * Height given to the sp view of every row except the last; it is resolved once, when the
	 * adapter is built.
	 */
	int spHeight = CommonUtil.dip2px(1);
	int mSelectColor = BaseApplication.getResColor(R.color.blueColor);
	int mUnselectColor = BaseApplication.getResColor(R.color.black_txt);
	LayoutInflater mInflater;
	ActionCallBack mActionCallBack;

	public interface ActionCallBack {

		public void onItemClick(Dictionary item, int position);
	}

	public void setActionCallBack(ActionCallBack mActionCallBack) {
		this.mActionCallBack = mActionCallBack;
	}

	static class ViewHolder {
		TextView name;
		View sp;
	}

	public DictionaryAdapter() {
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	@Override
	public int getCount() {
		// Zero until setData gets a non-null list, so an adapter without data shows no rows.
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<Dictionary> items) {
		// The list is stored by reference, so flags set in onClick land on the caller's own
		// Dictionary objects.
		mItems = items;
		notifyDataSetChanged();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, which is why the InflateParams lint warning is
			// suppressed.
			convertView = mInflater.inflate(R.layout.dictionary_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.dictionary_item_name);
			viewHolder.sp = convertView.findViewById(R.id.dictionary_item_sp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setConvertView(viewHolder, position, convertView);
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, final int position, View convertView) {
		// getItem returns null only when mItems is null, and getCount's zero keeps getView from
		// being called in that case.
		final Dictionary dictionary = (Dictionary) getItem(position);

		viewHolder.name.setText(dictionary.name);
		viewHolder.name.setTextColor(dictionary.isSelected ? mSelectColor : mUnselectColor);

		// The last row's divider is 1 raw pixel; other rows get 1 dp.
		if (position == mItems.size() - 1) {
			viewHolder.sp.getLayoutParams().height = 1;
		} else {
			viewHolder.sp.getLayoutParams().height = spHeight;
		}

		// A fresh listener on every bind makes a recycled row report the item and position it
		// shows now, not those of its earlier use.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing every entry first leaves at most one selected item in this list.
				for (Dictionary each : mItems) {
					each.isSelected = false;
				}
				dictionary.isSelected = true;
				// Redraws all visible rows so the previously picked one loses the select colour.
				notifyDataSetChanged();
				if (null != mActionCallBack) {
					mActionCallBack.onItemClick(dictionary, position);
				}
			}
		});
	}

}
