/*
 * List adapter that shows one row per ExamScore with a fixed icon, the exam name and a score line.
 * A click on a row passes that row's item and position to the registered AdapterCallBack. Like the
 * other score adapter, it reuses rows through a holder kept in the view tag, and it stores the
 * list given to setData without copying it.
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
import com.minobex.jiazhanghui.mode.ExamScore;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class ExamScoreAdapter1 extends BaseAdapter{
    /**
     * Null until setData; getCount then reports 0 rows.
     */
    private List<ExamScore> mItems; 

	int lineHeight = CommonUtil.dip2px(1);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	int yellowTextColor = BaseApplication.getResColor(R.color.theme_yellow);

	LayoutInflater mInflater;
	
	AdapterCallBack mAdapterCallBack;

	public ExamScoreAdapter1() {
		mInflater = LayoutInflater.from(BaseApplication.mContext);
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<ExamScore> items) {
		setData(items, true);
	}

	/**
	 * With refresh false the list is swapped silently and the caller must notify the adapter
	 * itself.
	 */
	public void setData(List<ExamScore> items, boolean refresh) {
		this.mItems = items;
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	public List<ExamScore> getData() {
		return mItems;
	}

	@Override
	public Object getItem(int position) {
		// Throws for a position outside the list; returns null only when no data is set.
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
		if (null == convertView) {
			viewHolder = new ViewHolder();
			// Rows reuse the new_subscribe_list_item layout, and its content text view holds the
			// score.
			convertView = mInflater.inflate(R.layout.new_subscribe_list_item, null);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.new_subscribe_img);
			viewHolder.title = (TextView) convertView.findViewById(R.id.subscribe_title);
			viewHolder.score = (TextView)convertView.findViewById(R.id.subscribe_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (null != viewHolder) {
			setConvertView(viewHolder, position, convertView);
		}
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, final int position, View convertView) {
		final ExamScore res = (ExamScore) getItem(position);
		viewHolder.pic.setBackgroundResource(R.drawable.results_list);
		// Appending an empty string turns examName into text, whatever its type.
		viewHolder.title.setText(res.examName + "");
		// A score of 95 is shown as "成绩 :95分".
		viewHolder.score.setText("成绩 :"+res.score+"分");
		
		// The listener is replaced on every bind, so a recycled row reports its current item and
		// position, captured as final.
		convertView.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// No click is forwarded until setAdatperCallBack has been called.
			if(mAdapterCallBack != null) {
				mAdapterCallBack.onActionClick(res, position);
			}
		}
			
		});	
	}

	static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView score;

	}
	
	public void setAdatperCallBack(AdapterCallBack actionCallBack) {
        this.mAdapterCallBack = actionCallBack;
    }
	
    public interface AdapterCallBack {
        public void onActionClick(ExamScore bean, int position);
    }
}
