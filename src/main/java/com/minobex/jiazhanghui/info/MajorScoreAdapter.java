/*
 * Binds a list of MajorScore records to rows showing school, major, province, student type, batch
 * and score, reusing row views through a ViewHolder kept in each view's tag. Rows are grouped
 * visually by hiding the school name when it repeats the previous row's, so the grouping only
 * works when the list comes in school order.
 */
package com.minobex.jiazhanghui.info;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.mode.MajorScore;

import java.util.List;

public class MajorScoreAdapter extends BaseAdapter {
	private List<MajorScore> mItems;
	LayoutInflater mInflater;

	public MajorScoreAdapter() {
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	// mItems为list
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData is called.
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<MajorScore> items) {
		setData(items, true);
	}

	/**
	 * Passing false swaps the list without notifying, leaving the refresh to the caller.
	 */
	public void setData(List<MajorScore> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh)
			notifyDataSetChanged();
	}

	public List<MajorScore> getData() {
		return mItems;
	}

	public Object getItem(int position) {
		if (mItems == null)
			return null;
		else {
			// A position outside the list throws from List.get.
			return mItems.get(position);
		}
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, hence the lint suppression on this method.
			convertView = mInflater.inflate(R.layout.major_score_item, null);
			holder.schoolName = (TextView) convertView.findViewById(R.id.major_score_item_title);
			holder.major = (TextView) convertView.findViewById(R.id.major_score_item_major);
			holder.province = (TextView) convertView.findViewById(R.id.major_score_item_province);
			holder.studentType = (TextView) convertView.findViewById(R.id.major_score_item_student_type);
			holder.batch = (TextView) convertView.findViewById(R.id.major_score_item_batch);
			holder.pjScore = (TextView) convertView.findViewById(R.id.major_score_item_pjScore);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder != null)
			setConvertView(holder, position, convertView);
		convertView.setOnClickListener(null);
		return convertView;
	}

	public void setConvertView(ViewHolder holder, int position, View convertView) {

		MajorScore item = (MajorScore) getItem(position);
		MajorScore lastMajorScore = null;
		// For rows after the first, the previous item is fetched to compare school names: rows
		// "X", "X", "Y" show the name on rows 0 and 2 only.
		if (position > 0) {
			lastMajorScore = (MajorScore) getItem(position - 1);
		}
		// An empty school name is always hidden; the first row shows any non-empty name.
		if (!TextUtils.isEmpty(item.schName)) {
			if (lastMajorScore != null) {
				if (item.schName.equals(lastMajorScore.schName)) {
					holder.schoolName.setVisibility(View.GONE);
				} else {
					holder.schoolName.setVisibility(View.VISIBLE);
				}
			} else {
				holder.schoolName.setVisibility(View.VISIBLE);
			}
		} else {
			holder.schoolName.setVisibility(View.GONE);
		}

		holder.schoolName.setText(item.schName);
		holder.major.setText(item.zyName);
		// Missing province, type or batch show as empty text rather than keeping a recycled row's
		// old value.
		if (item.province != null) {
			holder.province.setText(item.province.text);
		} else {
			holder.province.setText("");
		}
		if (item.kmType != null) {
			holder.studentType.setText(item.kmType.text);
		} else {
			holder.studentType.setText("");
		}
		if (item.batch != null) {
			holder.batch.setText(item.batch.getText());
		} else {
			holder.batch.setText("");
		}
		// The score is shown through String.valueOf, whatever its numeric type.
		holder.pjScore.setText(String.valueOf(item.varScore));
	}

	static class ViewHolder {
		public TextView schoolName;
		public TextView major;
		public TextView province;
		public TextView studentType;
		public TextView batch;
		public TextView pjScore;
	}
}
