/*
 * Lets the user pick a province, student type, batch and year for an admission score line query,
 * then opens EnterScoreFragment with those choices. The choices live in one QueryEvent, which
 * either arrives through the bundle from add and initArgs or is built with a default province and
 * year in initQueryView. Each field opens its own bottom dialog made by initPopupWindowView, whose
 * list comes from a list cached in a field. Tapping an item writes it into mQueryEvent, updates
 * the field's label and rebuilds the slash-joined condition string. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.minobex.jiazhanghui.info;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.DictionaryAdapter;
import com.minobex.jiazhanghui.event.QueryEvent;
import com.minobex.jiazhanghui.manager.CityManager;
import com.minobex.jiazhanghui.manager.DictionaryManager;
import com.minobex.jiazhanghui.mode.Dictionary;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * 
 * 录取分数线
 * 
 */

@EFragment(R.layout.enter_score_query)
public class EnterScoreQueryFragment extends BaseFragment {
	/**
	 * Tag under which add places this fragment in the current activity.
	 */
	static final String TAG = "enter_score_query";

	@ViewById(R.id.enter_score_query_root)
	RelativeLayout mRootLayout;

	@ViewById(R.id.enter_score_query_header_layout)
	RelativeLayout mConditionsLayout;

	@ViewById(R.id.enter_score_query_header_condition)
	TextView mConditions;

	@ViewById(R.id.enter_score_query_progress)
	RelativeLayout mProgressLayout;

	@ViewById(R.id.enter_score_query_province_value)
	TextView mProvince;

	@ViewById(R.id.enter_score_query_student_type_value)
	TextView mStudentType;

	@ViewById(R.id.enter_score_query_batch_value)
	TextView mBatch;

	@ViewById(R.id.enter_score_query_year_value)
	TextView mYear;

	/**
	 * Text of the "all" entry; the callbacks also use it to recognise that entry by its name.
	 */
	@StringRes(R.string.select_all)
	String mAllStr;
	Handler mHandler;
	/**
	 * Set in onCreateView and read by initView, so the first-time setup runs only while no root
	 * view exists yet.
	 */
	boolean mIsFirstLoad = true;

	/**
	 * Container id read from the arguments and passed to backAction and to the next screen.
	 */
	private int mFragmentId;
	LayoutInflater mInflater;

	/**
	 * Each dialog is kept so that a second tap on the same field dismisses the one that is open.
	 */
	private Dialog mBatchPopup;
	private Dialog mProvincePopup;
	private Dialog mStudentTypePopup;
	private Dialog mYearPopup;

	/**
	 * Slash-joined selection names built by buildConditionStr and handed to EnterScoreFragment; it
	 * stays empty until some selection exists.
	 */
	private String condition = "";

	/**
	 * Current selections; the same object is passed on to EnterScoreFragment, so that screen
	 * receives the choices made here.
	 */
	QueryEvent mQueryEvent;
	/**
	 * 省份列表
	 **/
	List<Dictionary> mProvinceList = new ArrayList<Dictionary>();
	/**
	 * 考生类型列表
	 **/
	List<Dictionary> mStudentTypeList = new ArrayList<Dictionary>();
	/** 批次列表 **/
	List<Dictionary> mBatchList = new ArrayList<Dictionary>();
	/** 年份列表 **/
	List<Dictionary> mYearList = new ArrayList<Dictionary>();

	/**
	 * 添加 录取分数线查询页面
	 */
	public static void add(int fragmentId, QueryEvent queryEvent) {
		// Casts the current activity to BaseActivity and adds the generated
		// EnterScoreQueryFragment_ subclass, so the injected views and the click binding are
		// present.
		Bundle args = new Bundle();
		args.putInt("fragment_id", fragmentId);
		args.putSerializable("query_event", queryEvent);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				EnterScoreQueryFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId,
				fragment, TAG);
	}

	@Override
	public void initArgs(Bundle bundle) {
		// With no bundle, mFragmentId stays 0 and mQueryEvent stays null, and initQueryView then
		// builds a default event.
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
			mQueryEvent = (QueryEvent) bundle.getSerializable("query_event");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// A null root means the views have not been bound yet. A non-null root is the one inflated
		// earlier, and it is returned again instead of being rebuilt.
		mIsFirstLoad = mRootLayout == null;
		// The reused root must leave its old parent first, since Android refuses to add a view
		// that already has a parent.
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Click({ R.id.enter_score_query_title_back, R.id.enter_score_query_query,
			R.id.enter_score_query_student_type_value,
			R.id.enter_score_query_batch_value,
			R.id.enter_score_query_year_value,
			R.id.enter_score_query_province_value })
	public void actionClick(View v) {
		// All four labels go to oncleanAll before the tapped label goes to onselect.
		final TextView[] views = { mBatch, mProvince, mStudentType, mYear };
		switch (v.getId()) {
		case R.id.enter_score_query_title_back:
			backAction(mFragmentId);
			break;
		// Pops this screen first, then adds the result screen to the same container with the
		// current condition string and query event.
		case R.id.enter_score_query_query:
			backAction(mFragmentId);
			EnterScoreFragment.add(mFragmentId, condition, mQueryEvent);
			break;
		case R.id.enter_score_query_province_value:
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mProvince);
			showProvincePop(v);
			break;
		case R.id.enter_score_query_year_value:
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mYear);
			showYearPop(v);
			break;
		case R.id.enter_score_query_student_type_value:
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mStudentType);
			showStudentTypePop(v);
			break;
		case R.id.enter_score_query_batch_value:
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mBatch);
			showBatchPop(v);
			break;
		default:
			break;
		}
	}

	@AfterViews
	public void initView() {
		// On a reused root, the labels keep their earlier text, so nothing is set again.
		if (mIsFirstLoad) {
			// Setting any click listener, even null, makes the root clickable, so taps stop here
			// instead of reaching views underneath.
			mRootLayout.setOnClickListener(null);
			initQueryView();
			buildConditionStr();
		}
	}

	/**
	 * 初始化查询控件
	 */
	public void initQueryView() {
		// With no incoming event, the province is looked up from the current address's province
		// name, or from "北京市" when that name is empty. The year is the first entry of buildYears,
		// and student type and batch stay null.
		if (null == mQueryEvent) {
			mQueryEvent = new QueryEvent();
			if (!TextUtils.isEmpty(BaseApplication.mCurrentAddress.provinceName)) {
				mQueryEvent.mSelectProvince = CityManager.getInstance()
						.getLocationProvince(
								BaseApplication.mCurrentAddress.provinceName);
			} else {
				mQueryEvent.mSelectProvince = CityManager.getInstance()
						.getLocationProvince("北京市");
			}
			// Also fills mYearList, so the year dialog reuses this list instead of building it
			// again.
			mYearList = CommonUtil.buildYears();
			if ((null != mYearList)) {
				mQueryEvent.mSelectYear = mYearList.get(0);
			}
			if (null != mQueryEvent.mSelectProvince) {
				mProvince.setText(mQueryEvent.mSelectProvince.name);
			}
			if (null != mQueryEvent.mSelectYear) {
				mYear.setText(mQueryEvent.mSelectYear.name);
			}
		} else {
			// Only non-null selections are written; labels for null selections keep their current
			// text.
			if (null != mQueryEvent.mSelectProvince) {
				mProvince.setText(mQueryEvent.mSelectProvince.name);
			}
			if (null != mQueryEvent.mSelectStudentType) {
				mStudentType.setText(mQueryEvent.mSelectStudentType.name);
			}
			if (null != mQueryEvent.mSelectBatch) {
				mBatch.setText(mQueryEvent.mSelectBatch.name);
			}
			if (null != mQueryEvent.mSelectYear) {
				mYear.setText(mQueryEvent.mSelectYear.name);
			}
		}
	}

	/**
	 * 构造查询条件显示
	 */
	private void buildConditionStr() {
		// Names are joined in a fixed order: major type, province, property, student type,
		// specials, batch, year. For example, province A, batch B and year Y give "/A/B/Y".
		StringBuffer stringBuffer = new StringBuffer();
		if (null != mQueryEvent.mSelectMajorType)
			stringBuffer.append("/").append(mQueryEvent.mSelectMajorType.name);
		if (null != mQueryEvent.mSelectProvince)
			stringBuffer.append("/").append(mQueryEvent.mSelectProvince.name);
		if (null != mQueryEvent.mSelectProperty)
			stringBuffer.append("/").append(mQueryEvent.mSelectProperty.name);
		if (null != mQueryEvent.mSelectStudentType)
			stringBuffer.append("/").append(mQueryEvent.mSelectStudentType.name);
		if (null != mQueryEvent.mSelectSpecials)
			stringBuffer.append("/").append(mQueryEvent.mSelectSpecials.name);
		if (null != mQueryEvent.mSelectBatch)
			stringBuffer.append("/").append(mQueryEvent.mSelectBatch.name);
		if (null != mQueryEvent.mSelectYear)
			stringBuffer.append("/").append(mQueryEvent.mSelectYear.name);
		// When nothing is selected, condition keeps whatever value it had before.
		if (TextUtils.isEmpty(stringBuffer.toString())) {
			mConditionsLayout.setVisibility(View.GONE);
		} else {
			// Drops the leading slash, so "/A/B/Y" becomes "A/B/Y".
			condition = stringBuffer.substring(1);
			mConditions.setText(condition);
			mConditionsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each time the dialog is not showing, a new dialog with fresh content is built; the province
	 * list itself stays cached.
	 */
	public void showProvincePop(View v) {
		if (mProvincePopup != null && mProvincePopup.isShowing()) {
			mProvincePopup.dismiss();
		} else {
			mProvincePopup = initPopupWindowView("province");
			mProvincePopup.show();
		}
	}

	public void showStudentTypePop(View v) {
		if (mStudentTypePopup != null && mStudentTypePopup.isShowing()) {
			mStudentTypePopup.dismiss();
		} else {
			mStudentTypePopup = initPopupWindowView("Student");
			mStudentTypePopup.show();
		}
	}

	public void showBatchPop(View v) {
		if (mBatchPopup != null && mBatchPopup.isShowing()) {
			mBatchPopup.dismiss();
		} else {
			mBatchPopup = initPopupWindowView("batch");
			mBatchPopup.show();
		}
	}

	public void showYearPop(View v) {
		if (mYearPopup != null && mYearPopup.isShowing()) {
			mYearPopup.dismiss();
		} else {
			mYearPopup = initPopupWindowView("years");
			mYearPopup.show();
		}
	}

	/**
	 * type must be "province", "Student", "batch" or "years"; any other value yields an empty list
	 * with no item callback. Each branch loads its list only while the field is null or empty,
	 * then binds a callback that stores the tapped entry.
	 */
	public Dialog initPopupWindowView(final String type) {
		int height = 0;
		View content = mInflater.inflate(R.layout.dictionary_popup, null,
				false);
		ListView listview = (ListView) content
				.findViewById(R.id.dictionary_popup_list);
		final DictionaryAdapter adapter = new DictionaryAdapter();
		listview.setAdapter(adapter);
		// Entry with id 0 named mAllStr; it is added at the top of only the student type and batch
		// lists.
		final Dictionary all = new Dictionary(0, mAllStr, type, mAllStr);
		if (type.equals("province")) {
			// The province list has no "all" entry, so a tap there always stores a concrete
			// province.
			if (null == mProvinceList || 0 == mProvinceList.size()) {
				mProvinceList = CommonUtil.buildCityList(type, null);
			}
			adapter.setData(mProvinceList);
			adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
				@Override
				public void onItemClick(Dictionary cur, int position) {

					// mProvincePopup already holds this dialog here, because showProvincePop
					// assigns the returned dialog before any item can be tapped.
					mQueryEvent.mSelectProvince = cur;
					mProvince.setText(mQueryEvent.mSelectProvince.name);
					mProvincePopup.dismiss();
					buildConditionStr();
				}
			});
		} else if (type.equals("Student")) {
			if (null == mStudentTypeList || 0 == mStudentTypeList.size()) {
				mStudentTypeList = DictionaryManager
						.getInstance().getDictionaryByType("Student", "stuType");
				// The entry is inserted only when the list is fetched, so it is not duplicated
				// when the dialog reopens.
				mStudentTypeList.add(0, all);
			}
			adapter.setData(mStudentTypeList);
			adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
				@Override
				public void onItemClick(Dictionary cur, int position) {
					// Picking "all" stores null, so buildConditionStr leaves student type out of
					// the condition.
					if (mAllStr.equals(cur.name)) {
						mQueryEvent.mSelectStudentType = null;
						mStudentType.setText(mAllStr);
					} else {
						mQueryEvent.mSelectStudentType = cur;
						mStudentType.setText(mQueryEvent.mSelectStudentType.name);
					}
					mStudentTypePopup.dismiss();
					buildConditionStr();
				}
			});
		} else if (type.equals("batch")) {
			if (null == mBatchList || mBatchList.size() == 0) {
				mBatchList = DictionaryManager.getInstance()
						.getDictionaryByType("Enroll", "batch");
				// Same rule as the student type list: inserted once, at index 0.
				mBatchList.add(0, all);
			}
			adapter.setData(mBatchList);
			adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
				@Override
				public void onItemClick(Dictionary cur, int position) {
					// Picking "all" stores null, so batch is dropped from the condition.
					if (mAllStr.equals(cur.name)) {
						mQueryEvent.mSelectBatch = null;
						mBatch.setText(mAllStr);
					} else {
						mQueryEvent.mSelectBatch = cur;
						mBatch.setText(mQueryEvent.mSelectBatch.name);
					}
					mBatchPopup.dismiss();
					buildConditionStr();
				}
			});
		} else if ("years".equals(type)) {
			// Usually already filled by initQueryView when no event was passed in.
			if (null == mYearList || mYearList.size() == 0) {
				mYearList = CommonUtil.buildYears();
			}
			adapter.setData(mYearList);
			adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
				@Override
				public void onItemClick(Dictionary cur, int position) {
					mQueryEvent.mSelectYear = cur;
					mYearPopup.dismiss();
					buildConditionStr();
					mYear.setText(mQueryEvent.mSelectYear.name);
				}
			});
			adapter.setData(mYearList);
		}
		// If dip2px(35) returns 70, thirty rows need 2100 pixels; on a 1920-pixel screen that
		// reaches 1280 (two-thirds), so height becomes 1280. Shorter lists pass a height of 0.
		int listHeight = adapter.getCount() * CommonUtil.dip2px(35);
		if (listHeight >= (BaseApplication.mScreenHeight * 2 / 3)) {
			height = BaseApplication.mScreenHeight * 2 / 3;
		}
		return buildAlertDialog(content, 0, height, Gravity.BOTTOM,
				R.style.look_share_show);
	}

	/**
	 * A subscriber registered with this EventBus needs an onEvent method; this one accepts any
	 * event on the main thread and does nothing with it.
	 */
	public void onEventMainThread(Object event) {

	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate so the bus stops holding this fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Nothing extra is released for this screen.
	 */
	@Override
	public void clear() {

	}
}
