/*
 * Feeds a list view with KnowledgePointList items. Each recycled row keeps its image and two text
 * views in a ViewHolder stored as the row's tag. A row shows the item image loaded through
 * HttpManager, the exam name and the exam time. A click on a row passes the item and its position
 * to the AdapterCallBack given to setAdatperCallBack. setData replaces the list and by default
 * refreshes the view.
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
import com.minobex.jiazhanghui.mode.KnowledgePointList;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class KnowledgePointListAdapter1 extends BaseAdapter {
	private List<KnowledgePointList> mItems;
	int lineHeight = CommonUtil.dip2px(1);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	int yellowTextColor = BaseApplication.getResColor(R.color.theme_yellow);
	LayoutInflater mInflater;
	AdapterCallBack mAdapterCallBack;

	public KnowledgePointListAdapter1() {
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (mItems == null ? 0 : mItems.size());
	}

	public void setData(List<KnowledgePointList> items) {
		setData(items, true);
	}

	/**
	 * The caller's list is kept by reference; with isRefresh false the view is not notified until
	 * the caller does so.
	 */
	public void setData(List<KnowledgePointList> items, boolean isRefresh) {
		mItems = items;
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}

	public List<KnowledgePointList> getData() {
		return mItems;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set.
		return (mItems == null ? null : mItems.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when there is no view to recycle; otherwise the holder is read
		// back from the tag.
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

	/**
	 * 给itemView设置数据
	 * 
	 * @param viewHolder
	 * @param position
	 * @param convertView
	 */
	public void setConvertView(final ViewHolder viewHolder, final int position, View convertView) {
		// The list must be non-null here, which holds whenever getCount returned a positive count.
		final KnowledgePointList knowledgePointList = (KnowledgePointList) getItem(position);
		HttpManager.getInstance().loadCommonImage(viewHolder.pic, knowledgePointList.imgUrl);
		viewHolder.title.setText(knowledgePointList.examName);
		// The time text gets a fixed label prefix before examTime.
		viewHolder.time.setText("考试时间：" + knowledgePointList.examTime);

		// The listener is replaced on every bind so a recycled row reports its current item and
		// position. The callback is looked up at click time, so one set after binding still works.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAdapterCallBack != null) {
					mAdapterCallBack.onActionClick(knowledgePointList, position);
				}
			}
		});
	}

	static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView time;

	}

	/**
	 * Lets the owner of the list react to a row click with the clicked item and its position.
	 */
	public interface AdapterCallBack {
		void onActionClick(KnowledgePointList knowledgePointList, int position);
	}

	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
		mAdapterCallBack = actionCallBack;
	}

	
}
