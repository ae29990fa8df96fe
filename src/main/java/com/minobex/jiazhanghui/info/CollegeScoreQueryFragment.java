/*
 * A filter screen for college admission score queries: it shows six conditions (province,
 * property, school type, specials, batch, year), each picked from a bottom dialog list, and keeps
 * the choices in a QueryEvent. The static add method packs the container id and an earlier
 * QueryEvent into arguments, which initArgs unpacks. initView then either fills defaults or
 * restores the labels from that event, and builds a slash-joined summary. Each pick updates the
 * event, its label and the summary. The query button pops this fragment and opens
 * CollegeScoreFragment in the same container with the summary and event.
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
 * 高考成绩查询
 */
@EFragment(R.layout.college_score_query)
public class CollegeScoreQueryFragment extends BaseFragment {
	/**
	 * Tag under which add places the fragment in the activity.
	 */
	static final String TAG = "college_score_query";

	/**
	 * Container id from the arguments; backAction uses it, and the query action also uses it to
	 * put CollegeScoreFragment in the same container.
	 */
	private int mFragmentId;
	
	@ViewById(R.id.college_score_query_root)
	RelativeLayout mRootLayout;// 根布局
	/**
	 * True only when onCreateView found no injected root yet; initView skips all setup when it is
	 * false, so selections survive view recreation.
	 */
	boolean mIsFirstLoad = true;
	Handler mHandler;
	@ViewById(R.id.college_score_query_header_layout)
	RelativeLayout mConditionsLayout;
	
	@ViewById(R.id.college_score_query_progress)
	RelativeLayout mProgressLayout;
	
	@ViewById(R.id.college_score_query_header_condition)
	TextView mConditions;
	/**
	 * Summary text without the leading slash; stays "" until buildConditionStr finds a selection,
	 * and is what the query action hands to CollegeScoreFragment.
	 */
	private String condition = "";
	
	@ViewById(R.id.college_score_query_province_value)
	TextView mProvince;// 省市
	private Dialog mProvincePopup;
	
	@ViewById(R.id.college_score_query_property_value)
	TextView mProperty;// 性质
	private Dialog mPropertyPopup;

	@ViewById(R.id.college_score_query_school_type_value)
	TextView mSchoolType;// 院校类型
	private Dialog mSchoolTypePopup;

	@ViewById(R.id.college_score_query_specials_value)
	TextView mSpecials;// 特色
	private Dialog mSpecialsPopup;

	@ViewById(R.id.college_score_query_batch_value)
	TextView mBatch;// 学校批次
	private Dialog mBatchPopup;
	
	@ViewById(R.id.college_score_query_year_value)
	TextView mYear;// 年份
	private Dialog mYearPopup;
	
	/**
	 * Label of the synthetic "all" entry; callbacks compare item names with it to clear a
	 * condition instead of storing it.
	 */
	@StringRes(R.string.select_all)
	String mAllStr;
	
	/**
	 * Per-condition option lists, each filled the first time its dialog opens (year and specials
	 * may already be filled by initQueryView) and reused while non-empty.
	 */
	List<Dictionary> mProvinceList = new ArrayList<Dictionary>();
	List<Dictionary> mPropertyList = new ArrayList<Dictionary>();
	List<Dictionary> mSchoolTypeList = new ArrayList<Dictionary>();
	List<Dictionary> mSpecialsList = new ArrayList<Dictionary>();
	List<Dictionary> mBatchList = new ArrayList<Dictionary>();
	List<Dictionary> mYearList = new ArrayList<Dictionary>();
	/**
	 * Shared selection state: read by the label setup and buildConditionStr, written by every
	 * dialog callback, and passed on to the result screen.
	 */
	QueryEvent mQueryEvent;//搜索条件
	
	/**
	 * Creates the fragment through the generated CollegeScoreQueryFragment_ subclass with
	 * arguments under "fragment_id" and "query_event", the keys initArgs reads; the current
	 * activity must be a BaseActivity or the cast fails.
	 */
	public static void add(int containerViewId, QueryEvent queryEvent) {
		Bundle data = new Bundle();
		data.putInt("fragment_id", containerViewId);
		data.putSerializable("query_event", queryEvent);
		Fragment fr = Fragment.instantiate(BaseApplication.mContext,
				CollegeScoreQueryFragment_.class.getName(), data);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fr, TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Paired with unregister in onDestroy; onEventMainThread is the receiving method.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	LayoutInflater mInflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		mIsFirstLoad = mRootLayout == null;
		// A root kept from an earlier view creation still has its old parent; it is detached so it
		// can be returned and attached again, since an Android view can have only one parent.
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}

		return mRootLayout;
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Click({ R.id.college_score_query_title_back,
		R.id.college_score_query_query,
		R.id.college_score_query_province_value,
		R.id.college_score_query_property_value,
		R.id.college_score_query_school_type_value,
		R.id.college_score_query_specials_value,
		R.id.college_score_query_batch_value,
		R.id.college_score_query_year_value
		})
	public void actionClick(View view) {
		
		// All six value labels, so oncleanAll can reset them before onselect marks the tapped one.
		TextView[] views = new TextView[]{mProvince,mProperty,mSchoolType,mSpecials,mBatch,mYear};
		switch (view.getId()) {
		case R.id.college_score_query_title_back:
			backAction(mFragmentId);
			break;
		case R.id.college_score_query_query:
			// Pops this screen first, then adds the result screen into the same container with the
			// current summary and event.
			backAction(mFragmentId);
			CollegeScoreFragment.add(mFragmentId, condition, mQueryEvent);
			break;
		case R.id.college_score_query_province_value:// 省市
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mProvince);
			showProvincePop(view);
			break;
		case R.id.college_score_query_property_value:// 性质
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mProperty);
			showPropertyPop(view);
			break;
		case R.id.college_score_query_school_type_value:// 院校类型
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mSchoolType);
			showSchoolTypePop(view);
			break;
		case R.id.college_score_query_specials_value:// 特色
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mSpecials);
			showSpecialsPop(view);
			break;
		case R.id.college_score_query_batch_value:// 批次
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mBatch);
			showBatchPop(view);
			break;
		case R.id.college_score_query_year_value:// 年份
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mYear);
			showYearPop(view);
			break;

		default:
			break;
		}
	}
	
	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// setOnClickListener makes a view clickable even with a null listener, so taps on
			// empty parts of the root are consumed here.
			mRootLayout.setOnClickListener(null);
			initQueryView();
			buildConditionStr();
		}
	}
	
	public void initQueryView() {
		// No event came in the arguments, so defaults are built: province from the current
		// location name, or "北京市" when that name is empty; the first built year; the first
		// specials entry. Property, school type and batch stay null, meaning no filter.
		if(mQueryEvent == null){
			mQueryEvent = new QueryEvent();
			if(!TextUtils.isEmpty(BaseApplication.mCurrentAddress.provinceName))
			    mQueryEvent.mSelectProvince = CityManager.getInstance().getLocationProvince(BaseApplication.mCurrentAddress.provinceName);
			else
				mQueryEvent.mSelectProvince = CityManager.getInstance().getLocationProvince("北京市");
			//年份
			mYearList = CommonUtil.buildYears();
			if (mYearList != null) {
				mQueryEvent.mSelectYear = mYearList.get(0);
			}
			//特色
			mSpecialsList = DictionaryManager.getInstance().getDictionaryByType("University", "specials");
			if(mSpecialsList != null && mSpecialsList.size() > 0)
				   mQueryEvent.mSelectSpecials = mSpecialsList.get(0);
			if(mQueryEvent.mSelectProvince != null){
				mProvince.setText(mQueryEvent.mSelectProvince.name);
			}
			if(mQueryEvent.mSelectYear != null){
			mYear.setText(mQueryEvent.mSelectYear.name);
			}
			if(mQueryEvent.mSelectSpecials != null && mQueryEvent.mSelectSpecials.name != null){
			    mSpecials.setText(mQueryEvent.mSelectSpecials.name);
			}
		}
		else{
			// An event was passed in, so only labels of non-null selections are set; the rest keep
			// their layout text.
			if(mQueryEvent.mSelectProvince != null)
			  mProvince.setText(mQueryEvent.mSelectProvince.name);
			if(mQueryEvent.mSelectProperty != null)
			  mProperty.setText(mQueryEvent.mSelectProperty.name);
			if(mQueryEvent.mSelectSchoolType != null)
			   mSchoolType.setText(mQueryEvent.mSelectSchoolType.name);
			if(mQueryEvent.mSelectSpecials != null)
			  mSpecials.setText(mQueryEvent.mSelectSpecials.name);
			if(mQueryEvent.mSelectBatch != null)
			    mBatch.setText(mQueryEvent.mSelectBatch.name);
			if(mQueryEvent.mSelectYear != null)
			   mYear.setText(mQueryEvent.mSelectYear.name);
		}
	}

	private void buildConditionStr() {
		// Appends "/" plus the name of each non-null selection in fixed order: major type,
		// province, property, school type, specials, batch, year. For example, province A and
		// batch B give "/A/B", and substring(1) turns that into "A/B". With no selection the
		// header is hidden and condition keeps its previous value.
		StringBuffer stringBuffer = new StringBuffer();

		if (mQueryEvent.mSelectMajorType != null) {
			stringBuffer.append("/").append(mQueryEvent.mSelectMajorType.name);
		}

		if (mQueryEvent.mSelectProvince != null) {
			stringBuffer.append("/").append(mQueryEvent.mSelectProvince.name);
		}
		if (mQueryEvent.mSelectProperty != null) {
			stringBuffer.append("/").append(mQueryEvent.mSelectProperty.name);
		}
		if (mQueryEvent.mSelectSchoolType != null) {
			stringBuffer.append("/").append(mQueryEvent.mSelectSchoolType.name);
		}
		if (mQueryEvent.mSelectSpecials != null) {
			stringBuffer.append("/").append(mQueryEvent.mSelectSpecials.name);
		}
		if (mQueryEvent.mSelectBatch != null) {
			stringBuffer.append("/").append(mQueryEvent.mSelectBatch.name);
		}
		if (mQueryEvent.mSelectYear != null) {
			stringBuffer.append("/").append(mQueryEvent.mSelectYear.name);
		}
		
		if(TextUtils.isEmpty(stringBuffer.toString())){
			mConditionsLayout.setVisibility(View.GONE);
		}
		else{
			condition = stringBuffer.substring(1);
			mConditions.setText(condition);
			mConditionsLayout.setVisibility(View.VISIBLE);
		}
	}

	public void showProvincePop(View view) {
		// Toggles the dialog: a showing one is dismissed; otherwise a new dialog is built from
		// scratch and shown. The same pattern is used for each condition.
		if (mProvincePopup != null && mProvincePopup.isShowing()) {
			mProvincePopup.dismiss();
		} else {
			mProvincePopup = initPopupWindowView("province");
			mProvincePopup.show();
		}
	}

	public void showPropertyPop(View view) {
		if (mPropertyPopup != null && mPropertyPopup.isShowing()) {
			mPropertyPopup.dismiss();
		} else {
			mPropertyPopup = initPopupWindowView("property");
			mPropertyPopup.show();
		}
	}
	
	public void showSchoolTypePop(View view) {
		if (mSchoolTypePopup != null && mSchoolTypePopup.isShowing()) {
			mSchoolTypePopup.dismiss();
		} else {
			mSchoolTypePopup = initPopupWindowView("school");
			mSchoolTypePopup.show();
		}
	}
	
	public void showSpecialsPop(View view) {
		if (mSpecialsPopup != null && mSpecialsPopup.isShowing()) {
			mSpecialsPopup.dismiss();
		} else {
			mSpecialsPopup = initPopupWindowView("specials");
			mSpecialsPopup.show();
		}
	}
	
	public void showBatchPop(View view) {
		if (mBatchPopup != null && mBatchPopup.isShowing()) {
			mBatchPopup.dismiss();
		} else {
			mBatchPopup = initPopupWindowView("batch");
			mBatchPopup.show();
		}
	}
	
	public void showYearPop(View view) {
		if (mYearPopup != null && mYearPopup.isShowing()) {
			mYearPopup.dismiss();
		} else {
			mYearPopup = initPopupWindowView("years");
			mYearPopup.show();
		}
	}
	
	/**
	 * 弹出框显示
	 */
	public Dialog initPopupWindowView(String type) {
		// Inflates a fresh list layout and chooses the option list and callback by type key, which
		// must be one of "province", "property", "school", "specials", "batch" or "years"; any
		// other key leaves the adapter empty.
		View popupLayout = mInflater.inflate(
				R.layout.dictionary_popup, null, false);
		ListView listView = (ListView) popupLayout
				.findViewById(R.id.dictionary_popup_list);
		DictionaryAdapter adapter = new DictionaryAdapter();
		listView.setAdapter(adapter);
		// Synthetic "all" item with id 0 and name mAllStr; only the property, school type and
		// batch lists get it, so only those conditions can be cleared.
		Dictionary allDictionary = new Dictionary(0, mAllStr, type, mAllStr);
		if (type.equals("province")) {// 省市
			// Province list comes from CommonUtil.buildCityList and has no "all" item, so a pick
			// always sets a province.
			if(mProvinceList == null || mProvinceList.size() == 0){
			    mProvinceList = CommonUtil.buildCityList(type, null);
			}
			adapter.setData(mProvinceList);
			adapter
					.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
						@Override
						public void onItemClick(Dictionary data, int position) {
							mQueryEvent.mSelectProvince = data;
							mProvince
									.setText(mQueryEvent.mSelectProvince.name);
							mProvincePopup.dismiss();
							buildConditionStr();
						}
					});
		} else if (type.equals("property")) {// 性质
			if(mPropertyList == null || mPropertyList.size() == 0){
			    mPropertyList = DictionaryManager.getInstance().getDictionaryByType(
					"University", "property");
			    // Inserted only when the list is first loaded; later opens reuse the cached list,
			    // so the "all" item appears once.
			    mPropertyList.add(0,allDictionary);
			}
			adapter.setData(mPropertyList);
			adapter
					.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
						@Override
						public void onItemClick(Dictionary data, int position) {
							// The "all" item is recognised by name; choosing it nulls the field so
							// the condition drops out of the summary.
							if (mAllStr.equals(data.name)) {
								mQueryEvent.mSelectProperty = null;
								mProperty.setText(mAllStr);
							} else {
								mQueryEvent.mSelectProperty = data;
								mProperty
										.setText(mQueryEvent.mSelectProperty.name);
							}
							mPropertyPopup.dismiss();
							buildConditionStr();
						}
					});
		} else if (type.equals("school")) {// 院校类型
			if(mSchoolTypeList == null || mSchoolTypeList.size() == 0){
			    mSchoolTypeList = DictionaryManager.getInstance().getDictionaryByType(
					"University", "type");
			    mSchoolTypeList.add(0,allDictionary);
			}
			adapter.setData(mSchoolTypeList);
			adapter
					.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
						@Override
						public void onItemClick(Dictionary data, int position) {
							if (mAllStr.equals(data.name)) {
								mQueryEvent.mSelectSchoolType = null;
								mSchoolType.setText(mAllStr);
							} else {
								mQueryEvent.mSelectSchoolType = data;
								mSchoolType
										.setText(mQueryEvent.mSelectSchoolType.name);
							}
							mSchoolTypePopup.dismiss();
							buildConditionStr();
						}
					});
		} else if (type.equals("specials")) {// 特色
			if(mSpecialsList == null || mSpecialsList.size() == 0){
			   mSpecialsList = DictionaryManager.getInstance().getDictionaryByType(
					"University", "specials");
			}
			adapter.setData(mSpecialsList);
			adapter
					.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
						@Override
						public void onItemClick(Dictionary data, int position) {
							mQueryEvent.mSelectSpecials = data;
							// Specials and year lists have no "all" item, so every pick stores the
							// chosen entry.
							mSpecials
									.setText(mQueryEvent.mSelectSpecials.name);
							mSpecialsPopup.dismiss();
							buildConditionStr();
						}
					});
		} else if (type.equals("batch")) {// 批次
			if(mBatchList == null || mBatchList.size() == 0){
			   mBatchList = DictionaryManager.getInstance().getDictionaryByType(
					"University", "batch");
			   mBatchList.add(0,allDictionary);
			}
			adapter.setData(mBatchList);
			adapter
					.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
						@Override
						public void onItemClick(Dictionary data, int position) {
							if (mAllStr.equals(data.name)) {
								mQueryEvent.mSelectBatch = null;
								mBatch.setText(mAllStr);
							} else {
								mQueryEvent.mSelectBatch = data;
								mBatch
										.setText(mQueryEvent.mSelectBatch.name);
							}
							mBatchPopup.dismiss();
							buildConditionStr();
						}
					});
		} else if ("years".equals(type)) {// 年份
			if(mYearList == null || mYearList.size() == 0){
			    mYearList = CommonUtil.buildYears();
			}
			adapter.setData(mYearList);
			adapter
					.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
						@Override
						public void onItemClick(Dictionary data, int position) {
							mQueryEvent.mSelectYear = data;
							mYearPopup.dismiss();
							buildConditionStr();
							mYear.setText(mQueryEvent.mSelectYear.name);
						}
					});
			adapter.setData(mYearList);
		}

		int windowHeight = 0;
		// Height stays 0 unless 35dp rows would reach two thirds of the screen; then it is capped
		// there. For example, on a 1920px screen with dip2px(35) = 105px, 13 rows give 1365 ≥
		// 1280, so the height is 1280.
		if (adapter.getCount() * CommonUtil.dip2px(35) >= (BaseApplication.mScreenHeight * 2 / 3))
			windowHeight = BaseApplication.mScreenHeight * 2 / 3;
		return buildAlertDialog(popupLayout, 0, windowHeight,
				Gravity.BOTTOM, R.style.look_share_show);
	}
	
	@Override
	public void clear() {

	}
	
	@Override
	public void initArgs(Bundle data) {
		// Reads the keys written by add; a null event here makes initQueryView build defaults.
		if (data != null) {
			mFragmentId = data.getInt("fragment_id");
			mQueryEvent = (QueryEvent)data.getSerializable("query_event");
		}
	}

	public void onEventMainThread(Object event) {
		
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
