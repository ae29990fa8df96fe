/*
 * Turns a list of EnterScore records into rows of enter_score_item that show province, year,
 * student type, batch and score. getView inflates a row once, keeps its views in a ViewHolder
 * stored as the row's tag, and then setConvertView fills that holder for the position. setData
 * replaces the list reference and, by default, notifies the attached view. setAdatperCallBack
 * stores an AdapterCallBack in mActionCallBack.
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
import com.minobex.jiazhanghui.mode.EnterScore;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

/**
 * 分数列表适配器
 */
public class EnterScoreAdapter extends BaseAdapter {
	private List<EnterScore> mItems;
	int lineHeight = CommonUtil.dip2px(1);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);
	/**
	 * 获取数据的数目.
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView shows nothing instead of failing.
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * 设置数据源.
	 */
	public void setData(List<EnterScore> list) {
		setData(list, true);
	}

	/**
	 * Passing false swaps the list without a redraw. The list is kept by reference, so later
	 * changes to it appear after the next notify.
	 */
	public void setData(List<EnterScore> list, boolean refresh) {
		this.mItems = list;
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	/**
	 * 获取数据源.
	 */
	public List<EnterScore> getData() {
		return mItems;
	}

	/**
	 * 返回数据源中指定下标的数据.
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// There is no bounds check. A position outside the list throws from List.get.
		return mItems == null ? null : mItems.get(position);
	}

	/**
	 * 返回指定下标的条目的id.
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows move.
		return position;
	}

	/**
	 * 获取指定下标的view.
	 * 
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.enter_score_item, null);

            holder.province = (TextView) convertView.findViewById(R.id.enter_score_item_province);
            holder.year = (TextView) convertView.findViewById(R.id.enter_score_item_year);
            holder.studentType = (TextView) convertView.findViewById(R.id.enter_score_item_student_type);
            holder.batch = (TextView) convertView.findViewById(R.id.enter_score_item_batch);
            holder.score = (TextView) convertView.findViewById(R.id.enter_score_item_score);
            holder.sp = convertView.findViewById(R.id.enter_score_item_sp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder is null only for a recycled view without this adapter's tag. That row is
		// returned unfilled.
		if (holder != null) {
			setConvertView(holder, position, convertView);
		}
		return convertView;
	}

	/**
	 * 设置view的各个部分的内容
	 */
	public void setConvertView(ViewHolder holder, int position, View convertView) {
		// Assumes the entry at this position is non-null, because its fields are read directly.
		final EnterScore enterScore = (EnterScore) getItem(position);
		// Province, student type and batch are optional. When one is null, its text view is
		// emptied, as a recycled row still shows the previous row's text.
		if (enterScore.province != null) {
            holder.province.setText(enterScore.province.text);
        } else {
            holder.province.setText("");
        }
        // years is converted with String.valueOf before it is shown.
        holder.year.setText(String.valueOf(enterScore.years));
		if (enterScore.stuType != null) {
            holder.studentType.setText(enterScore.stuType.text);
        } else {
            holder.studentType.setText("");
        }
		if (enterScore.batch != null) {
            holder.batch.setText(enterScore.batch.text);
        } else {
            holder.batch.setText("");
        }
        holder.score.setText(enterScore.score);
        // A new listener is set on every bind. Setting it makes the row clickable, so the
        // ListView's own item-click handling does not get taps on this row.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Holds the views looked up once per inflated row. setConvertView does not write to sp.
	 */
	static class ViewHolder {
		TextView province;
		TextView year;
		TextView studentType;
		TextView batch;
		TextView score;
        public View sp;
    }

	/**
	 * 回调
	 */
	AdapterCallBack mActionCallBack;

	public void setAdatperCallBack(AdapterCallBack adatperCallBack) {
		mActionCallBack = adatperCallBack;
	}

	public interface AdapterCallBack {
		void onActionClick(EnterScore data, int tag, TextView view);
		void onAvatorClick(int position, int count);
	}

}
