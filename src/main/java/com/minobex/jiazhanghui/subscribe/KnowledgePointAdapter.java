/*
 * Adapter for knowledge points grouped by subject. Each list row shows the subject name in blue
 * and, below it, a nested list built from that subject's ExamPoint items. Each nested row shows a
 * numbered point text and a rating bar. Tapping a row's icon stores the outer row's position in
 * the static current, then passes the point's url and text to the registered callback. Nested rows
 * are rebuilt on every bind, because list rows are recycled.
 */
package com.minobex.jiazhanghui.subscribe;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.mode.ExamPoint;
import com.minobex.jiazhanghui.mode.KnowledgePoint;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class KnowledgePointAdapter extends BaseAdapter {

	private List<KnowledgePoint> mItems;
	int lineHeight = CommonUtil.dip2px(1f);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	int margin = CommonUtil.dip2px(1f);
	int bgBlueColor = BaseApplication.getResColor(R.color.blueColor);
	int bgDarkGrayColor = BaseApplication.getResColor(R.color.title_sp_line);
	int bgGrayColor = BaseApplication.getResColor(R.color.common_bg);
	int grayColor = BaseApplication.getResColor(R.color.text_color_gray);
	int blackColor = BaseApplication.getResColor(R.color.text_color_black);
	int whiteColor = BaseApplication.getResColor(R.color.whiteColor);
	int headerHeight = CommonUtil.dip2px(25f);
	int rowHeight = CommonUtil.dip2px(40f);
	int namePadding = CommonUtil.dip2px(10f);
	int timePadding = CommonUtil.dip2px(10f);
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);
	
	/**
	 * Static, so every instance of this adapter shares it; it holds the list position of the
	 * subject whose icon was last tapped.
	 */
	static int current;

	@Override
	public int getCount() {
		// Zero rows until setData supplies a list.
		return (mItems == null) ? 0 : mItems.size();
	}

	public void setData(List<KnowledgePoint> items) {
		setData(items, true);
	}

	/**
	 * With isRefresh false the data is replaced without notifying the view; the caller must then
	 * call notifyDataSetChanged.
	 */
	public void setData(List<KnowledgePoint> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	public List<KnowledgePoint> getData() {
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
		// Rows are inflated only when no recycled view is passed in; the holder in the tag saves
		// the view lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.exam_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.exam_item_title);
			viewHolder.spLayout = (RelativeLayout) convertView.findViewById(R.id.exam_item_sp_layout);
			viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.exam_item_subList);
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
		KnowledgePoint knowledgePoint = (KnowledgePoint) getItem(position);
		viewHolder.title.setText(knowledgePoint.subject.text);
		viewHolder.title.setTextColor(BaseApplication.getResColor(R.color.blueColor));
		// position is passed down so that each nested row's click handler knows which subject row
		// it belongs to.
		buildLinearLayout(viewHolder.linearLayout, knowledgePoint.list, position);
	}


	public void buildLinearLayout(LinearLayout linearLayout, List<ExamPoint> items, int position) {
		if (items != null) {
			// A recycled row still holds the previous subject's nested rows, so they are cleared
			// before rebuilding.
			linearLayout.removeAllViews();
			int count = items.size();
			for (int i = 0; i < count; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// 1 dp gap below each nested row.
				params.setMargins(0, 0, 0, margin);
				linearLayout.addView(buildRow(items.get(i), position, i), params);
			}
		}
	}

	/**
	 * 创建一行
	 */
	public RelativeLayout buildRow(final ExamPoint item, final int position,final int subPosition) {

		RelativeLayout rowLayout = (RelativeLayout) mInflater.inflate(R.layout.knowledge_point_sub_item, null);
		TextView title = (TextView) rowLayout.findViewById(R.id.knowledge_point_sub_item_title);
		RatingBar   ratingBar = (RatingBar)rowLayout.findViewById(R.id.app_ratingbar);
		ratingBar.setRating(item.conLevel);
		// Numbering starts at 1, so the first point shows as 1.<text>.
		int showIndex = subPosition + 1;
		title.setText(showIndex + "." + item.kpContent);
		ImageView iconImageView = (ImageView)rowLayout.findViewById(R.id.knowledge_point_sub_item_icon);
		iconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the callback runs, so the callback can read which subject row was
				// tapped.
				current = position; 
				if (mActionCallBack != null) {
					mActionCallBack.onActionClick(item.url,item.kpContent);
				}
			}
		});

		return rowLayout;
	}

	public static interface AdapterCallBack {
		public void onAvatorClick(int mainPosition, int subPosition,int position);
		public void onActionClick(String url,String titleName);
	}

	static class ViewHolder {
		RelativeLayout spLayout;
		TextView title;		//标题
		TextView desc;
		LinearLayout linearLayout;
	}

	AdapterCallBack mActionCallBack;

	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		mActionCallBack = actionCallBack;
	}
}
