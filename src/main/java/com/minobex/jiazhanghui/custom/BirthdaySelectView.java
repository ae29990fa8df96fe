/*
 * Drives three WheelViews inside a given view as a year, month and day picker and returns the
 * choice as a "yyyy-MM-dd" string. initDate must run before getTime: it looks up the wheels, fills
 * years 1900 to the current year, months 1 to 12 and the days of the chosen month, and registers
 * listeners that shrink or grow the day range when year or month changes. The selected year, month
 * and day index sit in fields those listeners share.
 */
package com.minobex.jiazhanghui.custom;

import android.view.View;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.Calendar;

public class BirthdaySelectView {

	private WheelView yearView;
	private WheelView monthView;
	private WheelView dayView;

	NumericWheelAdapter yearAdapter = new NumericWheelAdapter();
	NumericWheelAdapter monthAdapter = new NumericWheelAdapter();
	NumericWheelAdapter dayAdapter = new NumericWheelAdapter();

	/**
	 * Value tables indexed by wheel position; dayItems always holds 1 to 31, and only the day
	 * adapter's range changes.
	 */
	int[] yearItems;
	int[] monthItems;
	int[] dayItems;

	/**
	 * Holds the day wheel's index, not the day number, so index 30 means day 31.
	 */
	int selectDay;
	int selectMonth;
	int selectYear;

	int selectYearPosition;
	int selectMonthPosition;
	int selectDayPosition;
	private View view;

	

	public BirthdaySelectView(View view) {
		super();
		this.view = view;
		setView(view);
	}

	

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * 初始化生日选择的年、月、日滚轮
	 */
	public void initDate() {

		yearView = (WheelView) view.findViewById(R.id.date_select_dialog_year);
		monthView = (WheelView) view.findViewById(R.id.date_select_dialog_month);
		dayView = (WheelView) view.findViewById(R.id.date_select_dialog_day);
		
		int cY = Calendar.getInstance().get(Calendar.YEAR);
		yearAdapter.setDate(1900, cY);
		monthAdapter.setDate(1, 12);
		
		int cM = 1;
		int cD = CommonUtil.getDayCount(cY, cM);
		
		yearItems = CommonUtil.buildData(1900, cY);
		monthItems = CommonUtil.buildData(1, 12);
		dayItems = CommonUtil.buildData(1, 31);
		
		dayAdapter.setDate(1, cD);
		
		

		/**
		 * 加载适配器
		 */
		yearView.setAdapter(yearAdapter);
		monthView.setAdapter(monthAdapter);
		dayView.setAdapter(dayAdapter);

		

		/**
		 * 年、月变化时重新计算当月天数
		 */
		yearView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				selectYear = yearItems[newValue];
				int dayCount = CommonUtil.getDayCount(selectYear, selectMonth);
				dayAdapter.setDate(1, dayCount);
				// Clamps the day index to the new month's last day, e.g. index 30 in a 30-day
				// month becomes 29, the 30th.
				dayView.setCurrentItem(Math.min(selectDay, dayCount - 1));
			}
		});
		monthView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				selectMonth = monthItems[newValue];
				int dayCount = CommonUtil.getDayCount(selectYear, selectMonth);
				dayAdapter.setDate(1, dayCount);
				dayView.setCurrentItem(Math.min(selectDay, dayCount - 1));

			}
		});
		dayView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				selectDay = newValue;
				
			}
		});
		
		/**
		 * 设置为循环滚动
		 */
		yearView.setCyclic(true);
		monthView.setCyclic(true);
		dayView.setCyclic(true);
		
		/**
		 * 显示“年，月，日”标签
		 */
		yearView.setLabel("年");
		monthView.setLabel("月");
		dayView.setLabel("日");
		
		// Starts on the current year (the last entry), January and day 1.
		yearView.setCurrentItem(yearItems.length - 1);
		monthView.setCurrentItem(0);
		dayView.setCurrentItem(0);
		
		int mTxtSize = CommonUtil.dip2px(16);
		monthView.TEXT_SIZE = mTxtSize;
		yearView.TEXT_SIZE = mTxtSize;
		dayView.TEXT_SIZE = mTxtSize;
		

	}

	private String formatTime(int time) {
		// Pads to two digits: 7 becomes "07", 12 stays "12".
		return time < 10 ? "0" + time : "" + time;
	}

	/**
	 * Reads positions straight from the wheels, e.g. year index 0, month index 2 and day index 4
	 * give "1900-03-05", and records them in the three position fields.
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();

		selectYearPosition = yearView.getCurrentItem();
		selectMonthPosition = monthView.getCurrentItem();
		selectDayPosition = dayView.getCurrentItem();
		sb.append(yearItems[yearView.getCurrentItem()]).append("-").append(formatTime(monthItems[monthView.getCurrentItem()])).append("-").append(formatTime(dayItems[dayView.getCurrentItem()]));
		return sb.toString();
	}

}
