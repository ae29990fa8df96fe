/*
 * Backs a list of exams in which each row shows the exam's name and, under it, a table of its
 * items built in code rather than from a layout. getView reuses rows through ViewHolder and passes
 * them to setConvertView, which styles the row by position and rebuilds the table with
 * buildLinearLayout, buildRow and buildTextView. The exam at position 0 is highlighted as the
 * newest, with its remark and separator shown and a blue table header. Taps on a data cell reading
 * 考点 go to the AdapterCallBack set with setAdatperCallBack, which must be set before such a tap.
 */
package com.minobex.jiazhanghui.subscribe;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.mode.DicMap;
import com.minobex.jiazhanghui.mode.Exam;
import com.minobex.jiazhanghui.mode.ExamItem;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ExamAdapter extends BaseAdapter {

	private List<Exam> mItems;
	/**
	 * Sizes and colors are read once, when the adapter is built, and are shared by every row.
	 */
	int lineHeight = CommonUtil.dip2px(1);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	String newExamTitleStr = BaseApplication.getResString(R.string.new_exam_title);
	String remarkStr = BaseApplication.getResString(R.string.remark);
	int margin = CommonUtil.dip2px(1);
	int bgBlueColor = BaseApplication.getResColor(R.color.blueColor);
	int bgGrayColor = BaseApplication.getResColor(R.color.common_bg);
	int bgDarkGrayColor = BaseApplication.getResColor(R.color.title_sp_line);
	int grayColor = BaseApplication.getResColor(R.color.text_color_gray);
	int blackColor = BaseApplication.getResColor(R.color.text_color_black);
	int whiteColor = BaseApplication.getResColor(R.color.whiteColor);
	int headerHeight = CommonUtil.dip2px(25);
	int rowHeight = CommonUtil.dip2px(40);
	int namePadding = CommonUtil.dip2px(10);
	int timePadding = CommonUtil.dip2px(10);
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);
	@Override
	public int getCount() {
		// A null list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * Replaces the list and always redraws.
	 */
	public void setData(List<Exam> items) {
		setData(items, true);
	}

	/**
	 * With isRefresh false the list is swapped silently, and the list view is not told until the
	 * caller notifies it.
	 */
	public void setData(List<Exam> items, boolean isRefresh) {
		this.mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	public List<Exam> getData() {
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, hence the lint suppression; the four child views are
			// looked up once and kept in the tag for reuse.
			convertView = mInflater.inflate(R.layout.exam_item, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.exam_item_title);
			viewHolder.spLayout = (RelativeLayout) convertView
					.findViewById(R.id.exam_item_sp_layout);
			viewHolder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.exam_item_subList);
			viewHolder.remark = (TextView) convertView
					.findViewById(R.id.exam_item_remark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null) {
			setConvertView(viewHolder, position, convertView);
		}
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, int position, View convertView) {
		Exam exam = (Exam) getItem(position);
		viewHolder.title.setText(exam.name);
		// Recycled rows may come from either branch, so each branch sets color and visibility
		// explicitly. Position 0 gets a blue title of the form newExamTitleStr(name) plus its
		// remark; every other row gets its plain name in gray, with both the separator and the
		// remark hidden.
		if (position == 0) {
			viewHolder.title.setTextColor(BaseApplication.getResColor(R.color.blueColor));
			viewHolder.spLayout.setVisibility(View.VISIBLE);
			viewHolder.remark.setVisibility(View.VISIBLE);
			viewHolder.remark.setText(remarkStr + exam.remark);
			StringBuffer buffer = new StringBuffer();
			buffer.append(newExamTitleStr).append("(").append(exam.name)
			.append(")");
			viewHolder.title.setText(buffer.toString());
		} else {
			viewHolder.title.setTextColor(BaseApplication.getResColor(R.color.text_color_gray));
			viewHolder.spLayout.setVisibility(View.GONE);
			viewHolder.remark.setVisibility(View.GONE);
		}

		// The table is rebuilt on every bind, so a recycled row never shows another exam's items.
		buildLinearLayout(viewHolder.linearLayout, exam.detail, position);
	}

	
	/**
	 * A header row (学科 / 时间) is put before the exam's own items, so row index 0 is always the
	 * header. Old rows are removed first, because recycled layouts would otherwise pile them up.
	 * When items is null, the layout is left empty.
	 */
	public void buildLinearLayout(LinearLayout linearLayout,
			List<ExamItem> items, int position) {
		List<ExamItem> totalItems = new ArrayList<ExamItem>();
		totalItems.clear();
		linearLayout.removeAllViews();
		if (items != null) {
			ExamItem item = new ExamItem();
			item.subject = new DicMap(-1, "学科");
			item.time ="时间";
			item.edId = 0;
			totalItems.add(0, item);
			totalItems.addAll(items);
			int size = totalItems.size();
			for (int i = 0; i < size; i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Rows are stacked with no gaps between them.
				lp.setMargins(0, 0, 0, 0);
				linearLayout.addView(buildRow(totalItems.get(i), position, i), lp);
			}
		}
	}
	
	public LinearLayout buildRow(final ExamItem item, final int position,
			final int subPosition) {
		LinearLayout tr = new LinearLayout(BaseApplication.mContext);
		int tvColor;
		int pointColor;
		int tvHeight;
		// subPosition 0 is the header row: blue with white text for the first exam, dark gray with
		// black text for the others, 25 dp high. Data rows use a gray background, gray values, a
		// blue point cell and a height of 40 dp.
		if (subPosition == 0) {
			if(position == 0){
				tr.setBackgroundColor(bgBlueColor);
				tvColor = whiteColor;
				pointColor = whiteColor;
			}else{
				tr.setBackgroundColor(bgDarkGrayColor);
				tvColor = blackColor;
				pointColor = blackColor;
			}
			tvHeight = headerHeight;
		} else {
			tr.setBackgroundColor(bgGrayColor);
			tvColor = grayColor;// 值的颜色
			pointColor = bgBlueColor;//考点的颜色 
			tvHeight = rowHeight;
		}
		String subject = "";
		// A missing subject shows as an empty cell.
		if(item.subject != null ) subject = item.subject.text;
		// Each row has three cells, subject, time and point, weighted 2:1:2.
		tr.addView(buildTextView(item,position,subPosition,subject,namePadding,tvColor,tvHeight, 2));
		tr.addView(buildTextView(item,position,subPosition,item.time,timePadding,tvColor,tvHeight, 1));
		tr.addView(buildTextView(item,position,subPosition,item.point,namePadding,pointColor,tvHeight, 2));
		return tr;
	}
	
	public TextView buildTextView(final ExamItem item, final int position,
			final int subPosition, String text, int padding,int textColor,int tvHeight, int weight) {
		TextView tv = new TextView(BaseApplication.mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, tvHeight);
		
		lp.weight = weight;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		tv.setPadding(padding, 0, padding, 0);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(lp);
		tv.setBackgroundResource(R.drawable.textview_box);
		tv.setTextColor(textColor);
		// Only data-row cells whose text is exactly 考点 get a listener; they report the row's item
		// and the exam's list position. The header row never registers one.
		if("考点".equals(text) && subPosition > 0){
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mActionCallBack.onPointClick(item,position);
				}
			});
		}
		return tv;
	}
	

	/**
	 * Kept in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView title;
		LinearLayout linearLayout;
		TextView remark;
		RelativeLayout spLayout;
	}

	/**
	 * Receives taps on point cells, with the tapped ExamItem and its exam's position.
	 */
	public interface AdapterCallBack {
        void onPointClick(ExamItem item, int position);
    }
	AdapterCallBack mActionCallBack;
	public void setAdatperCallBack(AdapterCallBack actionCallBack){
		this.mActionCallBack = actionCallBack;
	}

}
