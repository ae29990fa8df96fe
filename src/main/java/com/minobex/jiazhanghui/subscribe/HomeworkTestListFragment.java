/*
 * Shows one week of dates in a swipeable strip and, for the chosen date, loads a list of class
 * tests from the server into a scrolling list. The strip starts with the current week; swiping
 * past either end builds and inserts a further week, and tapping a date highlights it, writes it
 * into mWorkDateTxt and reloads the list. getHomeworkTestList reads that date label back as the
 * request's start date, so the label is the state shared between the picker and the request. Each
 * result row opens its report page in a web view fragment. The root view is kept when the view is
 * recreated, and the setup in initView runs only on the first load.
 */
package com.minobex.jiazhanghui.subscribe;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.base.WebViewFragment;
import com.minobex.jiazhanghui.custom.SwipeViewFlipper;
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.mode.HomeworkTest;
import com.minobex.jiazhanghui.mode.response.HomeworkTestResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

/**
 * 随堂测验列表
 */
@EFragment(R.layout.new_homework_point)
public class HomeworkTestListFragment extends BaseFragment {

	static final String TAG = "homework_test_list";
	@ViewById(R.id.homework_test_empty_layout)
	RelativeLayout mEmptyLayout;
	@ViewById(R.id.homework_test_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.homework_test_scrollview)
	ScrollView mScrollerView;
	@ViewById(R.id.homework_test_listview)
	LinearLayout mWorkListLayout;

	@ViewById(R.id.homework_test_flipper)
	SwipeViewFlipper mSwipeViewFlipper;
	@ViewById(R.id.homework_test_title)
	TextView mTitleTxt;
	@ViewById(R.id.work_date_desc)
	TextView mWorkDateDescTxt;
	@ViewById(R.id.work_date)
	TextView mWorkDateTxt;
	@ViewById(R.id.homework_test_list_count)
	TextView mWorkListCountTxt;
	@ViewById(R.id.homework_test_root)
	RelativeLayout mRootLayout;
	@ColorRes(R.color.whiteColor)
	public int mSelectColor;
	@ColorRes(R.color.text_color_black)
	public int mUnSelectColor;
	@StringRes(R.string.homework_test_list_count)
	public String mCountStr;
	
	/**
	 * Created in onCreate, so it exists before initView posts the delayed first load.
	 */
	Handler mHandler;
	/**
	 * Replaced by each successful response; fillListLayout builds one row per entry.
	 */
	List<HomeworkTest> mHomeworks = new ArrayList<HomeworkTest>();
	/**
	 * Week views in the same order as the flipper's children; new weeks go either at index 0 or at
	 * the end.
	 */
	List<LinearLayout> mViewList = new ArrayList<LinearLayout>();
	/**
	 * position is the week now shown, counted from the current week (0) and negative for earlier
	 * weeks. reduceCount counts weeks inserted at the front, including the first one, and addCount
	 * counts weeks appended at the end, so the flipper holds reduceCount + addCount children.
	 * mSeId comes from the arguments and is sent with every request.
	 */
	int position, addCount, reduceCount, mSeId;
	LayoutInflater mInflater;
	/**
	 * The highlighted date cell, which may sit in any week view; the click handler clears it
	 * before highlighting another cell.
	 */
	TextView mSelectDate;
	/**
	 * Set in onCreateView; it is false when the root view is being reused, which stops initView
	 * from rebuilding the strip and reloading.
	 */
	boolean mIsFirstLoad = true;
	int mSelectPage;
	boolean flagSubject, flagTime;

	public static void add(int fragmentId, int seId) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id", fragmentId);
		bundle.putInt("se_id", seId);
		Fragment newFragment = Fragment.instantiate(BaseApplication.mContext, HomeworkTestListFragment_.class.getName(), bundle);
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, newFragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Registered here and unregistered in onDestroy, so onEventMainThread receives events for
		// the fragment's whole life.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);

		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// On first creation mRootLayout is still null, and null is returned. Once views are
		// injected the field stays set, so a later call clears the root's old parent and returns
		// the same root instead of a new one.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		} 

		return mRootLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@AfterViews
	public void initView() {
		// Runs after each view injection, but the strip, the swipe callback and the first request
		// are set up only once.
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			// Builds the current week (offset 0). This also selects today and fills mWorkDateTxt,
			// which the first request then sends as its date.
			addFlipperView(true, 0);
			mSwipeViewFlipper.setFlipperCallBack(new SwipeViewFlipper.FlipperCallBack() {
				@Override
				public void flipperAction(float srcX, float srcY, float desX, float desY) {
					afterFlipper(srcX, srcY, desX, desY);
				}
				@Override
				public void imageFullScreen() {

				}
			});
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 初始化数据
					getHomeworkTestList();
				}
			}, 300);  
		}
	}

	/** 
	 * 添加底部日期 
	 * @param isBegin  true:开头添加，false:结尾添加  flipper视图左右滑动，方向的变化
	 */
	public void addFlipperView(boolean isBegin, int position) {
		LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.date_item, null);
		setDateValue(itemLayout, position);
		// Front inserts go to index 0 of both mViewList and the flipper and increment reduceCount;
		// appends go to the end and increment addCount. This keeps the counters in step with
		// afterFlipper's boundary checks.
		if (isBegin) {
			reduceCount ++;  
			mViewList.add(0, itemLayout);
			mSwipeViewFlipper.addView(itemLayout, 0);
		} else {
			addCount ++;
			mViewList.add(itemLayout);
			mSwipeViewFlipper.addView(itemLayout);
		}
	}

	/** 设置日期值
	 * @param itemLayout  
	 * @param poistion   相对于当前日期的前面（负数位置）日期或后面日期（正数位置）
	 */
	public void setDateValue(LinearLayout itemLayout, int poistion) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); a Sunday counts as 8, the last day of
		// its Monday-first week. Moving back dayOfWeek_current - 1 days lands on the Sunday before
		// this week's Monday, and 7 * poistion shifts whole weeks. Example: on a Wednesday (4)
		// with poistion 1 the shift is -3 + 7 = 4 days, the following Sunday.
		int dayOfWeek_current = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 2;    //当前星期几
		// The calendar now sits on the day before the week's Monday. The loop adds a day before
		// reading each cell, so the seven cells get Monday through Sunday. Example: with poistion
		// -1 on a Wednesday the shift is -3 - 7 = -10 days, and the cells cover the previous
		// week's Monday to Sunday.
		calendar.add(Calendar.DAY_OF_MONTH , (-dayOfWeek_current + 1) + (7 * poistion));  //设置当前星期的第一天
		int [] dayArray = new int[7];
		for (int i = 0; i < dayArray.length; i++) {
			// The date_item layout needs at least seven RelativeLayout children, each with the
			// date TextView as its first child.
			RelativeLayout each = (RelativeLayout)itemLayout.getChildAt(i);
			final TextView dateValue = (TextView) each.getChildAt(0);
			//先加一天，推算每个日期
			calendar.add(Calendar.DAY_OF_MONTH , 1);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			if (day < 10) {
				// Days below 10 get a leading zero, so the 5th shows as 05.
				dateValue.setText("0" + day);
			} else {
				dateValue.setText("" + day);
			}
			//存储当前日历的时间戳
			dateValue.setTag(String.valueOf(calendar.getTimeInMillis()));
			//判断是否是当前日期
			if (CommonUtil.isToday(calendar)) {
				//当前日期，默认选中
				dateValue.setBackgroundResource(R.drawable.date_round_bg);
				// Only today's cell gets the selected color and becomes mSelectDate; it also
				// overwrites the date label with today.
				dateValue.setTextColor(mSelectColor);
				mSelectDate = dateValue;
				mWorkDateTxt.setText(CommonUtil.getDateStr(calendar, CommonUtil.mDatePatten));
			} else {
				//不是当前日期，取消选中
				dateValue.setBackgroundResource(0);
			}
			//日历点击事件
			dateValue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the cell's day as epoch milliseconds in a string, set when the
					// week was built.
					String tag = (String) v.getTag();
					long time = Long.parseLong(tag);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(time);
					mWorkDateTxt.setText(CommonUtil.getDateStr(calendar, CommonUtil.mDatePatten));
					if (CommonUtil.isToday(calendar)) {
						mWorkDateDescTxt.setVisibility(View.VISIBLE);
					} else {
						mWorkDateDescTxt.setVisibility(View.GONE);
					}
					// Removes the highlight from the previous cell, which may be in another week
					// view.
					if (mSelectDate != null) {
						mSelectDate.setBackgroundResource(0);
						mSelectDate.setTextColor(mUnSelectColor);
					}
					((TextView)v).setBackgroundResource(R.drawable.date_round_bg);
					((TextView)v).setTextColor(mSelectColor);
					mSelectDate = (TextView)v;
					//点击日历后刷新列表  
					getHomeworkTestList();
				}
			});
		}
	}

	/**
	 * flipper滑动后，判断滑动方向，是否需要继续加视图
	 */
	public void afterFlipper(float srcX, float srcY, float desX, float desY){
		// Only gestures that are more horizontal than vertical move the strip.
		if (Math.abs(desY - srcY) < Math.abs(desX - srcX)) {
			if (desX < srcX) {
				// left
				position++;
				//当前视图移到最后位置，添加新视图
				if (position == mSwipeViewFlipper.getChildCount() + 1 - reduceCount) {
					addFlipperView(false, position);
				}
				mSwipeViewFlipper.setInAnimation(BaseApplication.mContext, R.anim.push_in_right); 
				mSwipeViewFlipper.setOutAnimation(BaseApplication.mContext, R.anim.push_out_left);
				mSwipeViewFlipper.showNext();
			} else {
				// right
				position--;
				//当前视图移到最前位置，在开头添加新视图
				if (position == addCount - mSwipeViewFlipper.getChildCount()) {
					addFlipperView(true, position);
				}
				mSwipeViewFlipper.setInAnimation(BaseApplication.mContext, R.anim.push_in_left);
				mSwipeViewFlipper.setOutAnimation(BaseApplication.mContext, R.anim.push_out_right);	
				mSwipeViewFlipper.showPrevious();
			}
		}
	}

	@Click({ R.id.homework_test_title_back })
	public void back(View v) {
		switch (v.getId()) {
		case R.id.homework_test_title_back:
			backAction(this.mFragmentId);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取随堂测验列表
	 */
	private void getHomeworkTestList() {
		// onStart shows the progress view, and both onSuccess and onFailure end in afterLoading,
		// which hides it again.
		ResponseHandlerInterface responseHandler = new BaseListJsonHandler<HomeworkTestResponse>() {

			@Override
			public void onStart() {
				showProgressBar(mProgressLayout);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString,
					HomeworkTestResponse response) {
				super.onSuccess(statusCode, headers, responseString, response);
				// A failed result code shows the server's message; a null data block changes
				// nothing on screen.
				if (CommonUtil.responseSuccess(response)) {
					if (response.getData() != null) {
						mHomeworks = response.getData().getList();
						// A null or empty list shows the empty placeholder and hides the list and
						// its count. Otherwise the count text is formatted from mCountStr with the
						// number of tests.
						if (mHomeworks != null && mHomeworks.size() > 0) {
							//填充列表信息
							fillListLayout();
							mEmptyLayout.setVisibility(View.GONE);
							mScrollerView.setVisibility(View.VISIBLE);
							mWorkListCountTxt.setVisibility(View.VISIBLE);
							mWorkListCountTxt.setText(String.format(mCountStr, mHomeworks.size()));
						} else {
							//显示缺省
							mEmptyLayout.setVisibility(View.VISIBLE);
							mScrollerView.setVisibility(View.GONE);
							mWorkListCountTxt.setVisibility(View.GONE);
						}
					}
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					HomeworkTestResponse errorResponse) {
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected HomeworkTestResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Parses the raw body with the inherited mGson for both success and failure
				// responses.
				return mGson.fromJson(rawJsonData, HomeworkTestResponse.class);
			}
		};
		// With no bound student, the school and student ids are sent as empty strings; startDate
		// stays null when the date label is empty.
		String schId = "", stuNo = "", startDate = null;
		if (BaseApplication.mCurrentBindInfo != null) {
			schId = BaseApplication.mCurrentBindInfo.schId;
			stuNo = BaseApplication.mCurrentBindInfo.stuNo;
		}
		if (!TextUtils.isEmpty(mWorkDateTxt.getText())) {
			//将文本转换为日期，再转换为请求标准日期
			startDate = CommonUtil.getDateStr(CommonUtil.parseDate(mWorkDateTxt.getText().toString(), CommonUtil.mDatePatten), CommonUtil.mDatePatten2);
		} 
		// mSeId is the value initArgs read from the arguments, or 0 if none was given.
		HttpManager.getInstance().getHomeworkTestList(BaseApplication.mUserNo, schId, stuNo, mSeId, startDate, responseHandler);
	}

	public void afterLoading() {
		// Clears the inherited loading flag as well as hiding the progress view.
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
	}

	public void onEventMainThread(Object event) {
		if (event instanceof UploadAvatarEvent) {
		} else if (event instanceof UpdateLoginStatusEvent) {
		}
	}

	/**
	 * 填充随堂测验列表
	 */
	public void fillListLayout() {
		// Rows from the previous response are removed first, so the list shows only the latest
		// result.
		mWorkListLayout.removeAllViews();
		// 5 dp, converted to pixels, above each row.
		int topMargin = CommonUtil.dip2px(5f); //列表上下距离
		for (int i = 0; i < mHomeworks.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, topMargin, 0, 0);
			// Declared final so that this row's click listener opens its own report URL and name.
			final HomeworkTest each = mHomeworks.get(i); 
			RelativeLayout itemLayout = (RelativeLayout) mInflater.inflate(R.layout.home_work_test_item, null);
			TextView title = (TextView) itemLayout.findViewById(R.id.home_work_test_item_title);
			TextView time = (TextView) itemLayout.findViewById(R.id.home_work_test_item_time);
			ImageView icon = (ImageView) itemLayout.findViewById(R.id.home_work_test_item_img);
			HttpManager.getInstance().loadCommonImage(icon, each.imgUrl);
			title.setText(each.taskName);
			time.setText(each.taskTime);
			//点击事件
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebViewFragment.add(mFragmentId, each.reportUrl, each.taskName);
				}
			});
			mWorkListLayout.addView(itemLayout, params);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void clear() {
	}

	// 读取fragment的参数
	@Override
	public void initArgs(Bundle bundle) {
		// Reads the arguments written by add(); with no bundle, mFragmentId and mSeId keep their
		// current values.
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
			mSeId = bundle.getInt("se_id");
		}
	}

}
