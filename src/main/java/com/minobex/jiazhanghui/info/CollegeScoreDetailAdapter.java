/*
 * Adapts a list of CollegeScore entries to rows with province, batch, subject type and three score
 * values under a year heading. The year heading is shown only on a row whose year differs from the
 * row before, so a list ordered by year reads as one group per year. setData swaps the list and
 * refreshes the view unless told not to.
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
import com.minobex.jiazhanghui.mode.CollegeScore;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class CollegeScoreDetailAdapter extends BaseAdapter{
	
	private List<CollegeScore> mItems;
	
	int lineHeight = CommonUtil.dip2px(1);
	
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);

	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<CollegeScore> items) {
		setData(items, true);
	}

	public void setData(List<CollegeScore> items, boolean isUpdate) {
		this.mItems = items;
		if(isUpdate){
			this.notifyDataSetChanged();
		}	
	}

	public List<CollegeScore> getData() {
		return mItems;
	}

	public Object getItem(int item) {
		// Null only when no list is set; a bad position throws from List.get.
		return mItems == null ? null : mItems.get(item);
	}

	public long getItemId(int id) {
		return id;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The seven views are looked up once per inflated row and cached in the tag for recycled
		// rows.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.college_score_detail_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.college_score_detail_item_title);
			viewHolder.province = (TextView) convertView.findViewById(R.id.college_score_detail_item_province);
			viewHolder.schoolType = (TextView) convertView.findViewById(R.id.college_score_detail_item_school_type);
			viewHolder.batch = (TextView) convertView.findViewById(R.id.college_score_detail_item_batch);
			viewHolder.pjScore = (TextView) convertView.findViewById(R.id.college_score_detail_item_pj_score);
			viewHolder.scale = (TextView) convertView.findViewById(R.id.college_score_detail_item_scale);
			viewHolder.provinceScore = (TextView) convertView.findViewById(R.id.college_score_detail_item_province_score);
			viewHolder.sp = convertView.findViewById(R.id.college_score_item_sp);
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
		final CollegeScore collegeScore = (CollegeScore) getItem(position);
		// The heading text is set even when it ends up hidden below.
		viewHolder.title.setText(collegeScore.years + "年录取人数");
		// The province, batch, type and score fields are filled only when province is present.
		// Batch and type are each also checked for null, and emptied when null, as a recycled row
		// still shows the previous row's text.
		if (collegeScore.province != null) {
			viewHolder.province.setText(collegeScore.province.text);
			if(collegeScore.batch != null){
				viewHolder.batch.setText(collegeScore.batch.text);
			} else {
				viewHolder.batch.setText("");
			}
			if (collegeScore.kmType != null) {
				viewHolder.schoolType.setText(collegeScore.kmType.text);
			} else {
				viewHolder.schoolType.setText("");
			}
			// The numbers are shown as plain String.valueOf text with no formatting.
			viewHolder.provinceScore.setText(String.valueOf(collegeScore.provinceScore));
			viewHolder.pjScore.setText(String.valueOf(collegeScore.varScore));
			viewHolder.scale.setText(String.valueOf(collegeScore.fencha));
		}
		CollegeScore preCollege = null;
		// Row 0 has no previous entry, so it always shows its heading when its year is non-zero.
		if (position > 0) {
			preCollege = (CollegeScore) getItem(position - 1);
		}
		
		
		// Show the year header only on the first item of each year
		if (collegeScore.years != 0) {
			// Example with years 2015, 2015, 2014: rows 0 and 2 show the heading and row 1 hides
			// it; a year of 0 always hides it.
			if(preCollege != null){
				if(collegeScore.years == preCollege.years){
					viewHolder.title.setVisibility(View.GONE);
				}else{
					viewHolder.title.setVisibility(View.VISIBLE);
				}
			}else{
				viewHolder.title.setVisibility(View.VISIBLE);
			}
			
		}else{
			viewHolder.title.setVisibility(View.GONE);
		}
		
		// The listener does nothing, but binding one still makes the row clickable.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
	}

	static class ViewHolder {
		TextView title;
		TextView province;
		TextView schoolType;
		TextView batch;
		TextView pjScore;
		TextView scale;
		TextView provinceScore;
		public View sp;
	}
	
	public void setAdatperCallBack(AdapterCallBack actionCallBack){
		this.mActionCallBack = actionCallBack;
	}
	
	/**
	 * Stored by setAdatperCallBack; no method of this class calls it.
	 */
	AdapterCallBack mActionCallBack;
	
	public interface AdapterCallBack{
		public void onAvatorClick(int position, int type);
		
		public void onActionClick(CollegeScore collegeScore, int position, TextView timeView);
	}
}
