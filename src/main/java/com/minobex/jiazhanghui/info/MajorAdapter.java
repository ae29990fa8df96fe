/*
 * Binds a list of Major items to list rows showing name, type with rank type, national rank and
 * code with level. Rows are recycled through a ViewHolder stored in the row tag, and each bind
 * rewrites every text. A tap on a row sends the major's id and position to the registered
 * AdapterCallBack. setData holds the caller's list and redraws unless told not to.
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
import com.minobex.jiazhanghui.mode.Major;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class MajorAdapter extends BaseAdapter {

	/**
	 * May be null, in which case the adapter reports zero rows.
	 */
	private List<Major> mItems;
	AdapterCallBack mActionCallBack;

	int lineHeight = CommonUtil.dip2px(1);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	/**
	 * Label read once at construction and placed before the national rank.
	 */
	String allCountry = BaseApplication
			.getResString(R.string.college_item_all_country);
	LayoutInflater mInflater;
	
	/**
	 * Inflates with the application context, so the adapter is not tied to one activity.
	 */
	public MajorAdapter(){
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}
	
	@Override
	public int getCount() {
		return (null == mItems) ? 0 : mItems.size();
	}
	public void setData(List<Major> items) {
		setData(items, true);
	}
	/**
	 * Stores the caller's list by reference; with isRefresh false the list view is not told until
	 * a later notify.
	 */
	public void setData(List<Major> items, boolean isRefresh) {
		this.mItems = items;
		if (isRefresh) {
			this.notifyDataSetChanged();
		}
	}
	public List<Major> getData(){
		return mItems;
	}
	@Override
	public Object getItem(int index) {
		// Returns null when there is no data; an index outside the list throws from List.get.
		return (null == mItems) ? null : mItems.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it changes when items move.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A new row and holder are created only when the list gives no recycled view; otherwise
		// the holder comes back from the tag.
		if (null == convertView) {
			viewholder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.major_item, null);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.major_item_title);
			viewholder.rank = (TextView) convertView
					.findViewById(R.id.major_item_rank);
			viewholder.subRank = (TextView) convertView
					.findViewById(R.id.major_item_sub_rank);
			viewholder.code = (TextView) convertView
					.findViewById(R.id.major_item_code);
			viewholder.sp = convertView.findViewById(R.id.major_item_sp);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		if (null != viewholder)
			setConvertView(viewholder, position, convertView);
		return convertView;
	}

	public void setConvertView(ViewHolder viewholder, final int position,
			View convertView) {
		// The row's views are reused, so every view is set on every bind; subRank and code are
		// empty when type or cengci is null.
		final Major major = (Major) getItem(position);

		// For type text T with rankType 3, the second line reads "T 3"; for code 080901 with level
		// text C, the code line reads "代码：080901/C".
		viewholder.title.setText(major.name);
		if (null != major.type)
			viewholder.subRank
					.setText(major.type.text + " " + major.rankType);
		else
			viewholder.subRank.setText("");
		viewholder.rank.setText(allCountry + " " + major.rankCountry);
		if (null != major.cengci)
			viewholder.code.setText("代码：" + major.code + "/"
					+ major.cengci.getText());
		else
			viewholder.code.setText("");

		// The listener is replaced on each bind so a recycled row reports its current major and
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until a callback is set.
				if (null != mActionCallBack)
					mActionCallBack.onAvatorClick(major.maId, position);
			}
		});
	}

	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		this.mActionCallBack = actionCallBack;
	}

	/**
	 * The adapter calls onAvatorClick with the major's maId and the row position.
	 */
	public interface AdapterCallBack {
		void onAvatorClick(int majorId, int position);

		void onActionClick(Major major, int position,  TextView _this);
	}

	static class ViewHolder {
		public View sp;
		TextView title;
		TextView code;
		TextView rank;
		TextView subRank;
	}

}
