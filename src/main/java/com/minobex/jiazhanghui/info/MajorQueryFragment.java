/*
 * Lets the user pick a major type and a level (cengci) from bottom dialogs and records the picks
 * in a shared QueryEvent; on query it replaces itself with MajorFragment in the same container.
 * add() packs the container id and event into the arguments, initArgs reads them back, and
 * initView either seeds a fresh event or shows the picks it already holds. Each pick updates the
 * event, the value label and the slash-joined condition string that is passed on to MajorFragment.
 * The fragment registers with EventBus in onCreate and unregisters in onDestroy.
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

@EFragment(R.layout.major_query)
public class MajorQueryFragment extends BaseFragment {
	static final String TAG = "major_query";
	@ViewById(R.id.major_query_root)
	RelativeLayout mRootLayout;

	@ViewById(R.id.major_query_header_condition)
	TextView mConditions;
	@ViewById(R.id.major_query_header_layout)
	RelativeLayout mConditionsLayout;

	@StringRes(R.string.select_all)
	String mAllStr;

	@ViewById(R.id.major_query_cengci_value)
	TextView mCengci;
	@ViewById(R.id.major_query_major_type_value)
	TextView mMajorType;
	
	@ViewById(R.id.major_query_progress)
	RelativeLayout mProgressLayout;

	/**
	 * Container view id read from the arguments; back and query both pass it to backAction, and
	 * query reuses it for MajorFragment.
	 */
	private int mFragmentId;
	private Dialog mCengciPopup;
	private Dialog mMajorTypePopup;

	/**
	 * True only when onCreateView found no bound root, so initView runs its setup once per fresh
	 * view.
	 */
	boolean mIsFirstLoad = true;

	Handler mHandler;
	LayoutInflater mInflater;

	/**
	 * Both lists are filled from DictionaryManager the first time their dialog opens and kept
	 * afterwards, with a select-all entry at index 0.
	 */
	List<Dictionary> mMajorTypeList = new ArrayList<Dictionary>();
	List<Dictionary> mCengciList = new ArrayList<Dictionary>();
	
	QueryEvent mQueryEvent;
	/**
	 * Selected names joined by "/"; empty when nothing is chosen.
	 */
	private String condition = "";

	/**
	 * Builds the fragment through the generated MajorQueryFragment_ class and adds it to the
	 * current activity under TAG; the current activity must be a BaseActivity or the cast fails.
	 */
	public static void add(int containerViewId, QueryEvent queryEvent) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putSerializable("query_event", queryEvent);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, MajorQueryFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// mRootLayout is non-null only when views were bound on an earlier pass; it is then
		// detached from its old parent so it can be returned again without a parent conflict.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null)
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		return mRootLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Click({ R.id.major_query_query, R.id.major_query_title_back, R.id.major_query_cengci_value, R.id.major_query_major_type_value })
	public void actionClick(View v) {
		TextView[] views = new TextView[] { mCengci, mMajorType };
		switch (v.getId()) {
		case R.id.major_query_title_back:
			backAction(mFragmentId);
			break;
		case R.id.major_query_query:
			// backAction runs on this fragment's container first, then MajorFragment is added to
			// the same container with the condition text and the same QueryEvent instance.
			backAction(mFragmentId);
			MajorFragment.add(mFragmentId,condition, mQueryEvent);
			break;
		case R.id.major_query_cengci_value:
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mCengci);
			showCengciPop(v);
			break;
		case R.id.major_query_major_type_value:
			BaseApplication.oncleanAll(views);
			BaseApplication.onselect(mMajorType);
			showMajorTypePop(v);
			break;
		}

	}

	public void showMajorTypePop(View v) {
		// A second tap on the same field closes the open dialog; otherwise a new dialog is built
		// on every open.
		if (mMajorTypePopup != null && mMajorTypePopup.isShowing()) {
			mMajorTypePopup.dismiss();
		} else {
			mMajorTypePopup = initPopupWindowView("Major");
			mMajorTypePopup.show();
		}
	}

	public void showCengciPop(View v) {
		if (mCengciPopup != null && mCengciPopup.isShowing()) {
			mCengciPopup.dismiss();
		} else {
			mCengciPopup = initPopupWindowView("property");
			mCengciPopup.show();
		}
	}

	public Dialog initPopupWindowView(String type) {
		View popupLayout = mInflater.inflate(R.layout.dictionary_popup, null, false);
		ListView listView = (ListView) popupLayout.findViewById(R.id.dictionary_popup_list);
		final DictionaryAdapter adapter = new DictionaryAdapter();
		listView.setAdapter(adapter);
		// Synthetic "all" row with id 0; picking it, matched by name, clears the selection to null
		// instead of storing a dictionary.
		Dictionary all = new Dictionary(0,mAllStr,type,mAllStr);
		int height = 0;
		if ("Major".equals(type)) {
			// Major type dialogs start at half the screen height; level dialogs start at 0 unless
			// the cap below applies.
			height  = BaseApplication.mScreenHeight/2;

			if (mMajorTypeList == null || mMajorTypeList.size() == 0) {
				mMajorTypeList = DictionaryManager.getInstance().getDictionaryByType("Major", "type");
				// Inserted only when the list is first loaded, so repeated opens don't add more
				// "all" rows.
				mMajorTypeList.add(0, all);
			}
			adapter.setData(mMajorTypeList);
			adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

				@Override
				public void onItemClick(Dictionary dictionary, int position) {
					if(mAllStr.equals(dictionary.name)){
						mQueryEvent.mSelectMajorType = null;
						mMajorType.setText(mAllStr);
					}else{
						mQueryEvent.mSelectMajorType = dictionary;
						mMajorType.setText(mQueryEvent.mSelectMajorType.name);
					}
					mMajorTypePopup.dismiss();
					buildConditionStr();
				}
			});
		} else if (type.equals("property")) {
			if (mCengciList == null || mCengciList.size() == 0) {
				mCengciList = DictionaryManager.getInstance().getDictionaryByType("Major", "cengci");
				mCengciList.add(0, all);
			}
			adapter.setData(mCengciList);
			adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

				@Override
				public void onItemClick(Dictionary dictionary, int position) {
					if (mAllStr.equals(dictionary.name)) {
						mQueryEvent.mSelectProperty = null;
						mCengci.setText(mAllStr);
					} else {
						mQueryEvent.mSelectProperty = dictionary;
						mCengci.setText(mQueryEvent.mSelectProperty.name);
					}
					mCengciPopup.dismiss();
					buildConditionStr();
				}
			});
		}
		
		// Caps tall lists at two thirds of the screen: on a 1920 px screen where dip2px(35)
		// returns 105, 13 rows give 1365 ≥ 1280, so height becomes 1280.
		if(adapter.getCount()*CommonUtil.dip2px(35)>=BaseApplication.mScreenHeight*2/3){
			height  = BaseApplication.mScreenHeight*2/3;
		}
		return buildAlertDialog(popupLayout, 0, height, Gravity.BOTTOM, R.style.look_share_show);
	}
	private void buildConditionStr(){
		StringBuffer stringBuffer = new StringBuffer(); 
		
		// Major type comes before level; each present name gets a leading "/", so type "A" and
		// level "B" give "/A/B", and substring(1) below yields "A/B".
		if (mQueryEvent.mSelectMajorType != null) {
			stringBuffer.append("/").append(mQueryEvent.mSelectMajorType.name);
		}
		if (mQueryEvent.mSelectProperty != null) {
			stringBuffer.append("/").append(mQueryEvent.mSelectProperty.name);
		}
		
		if(TextUtils.isEmpty(stringBuffer.toString())){
			condition = "";
			mConditionsLayout.setVisibility(View.GONE);
		}else{
			condition = stringBuffer.substring(1);
			mConditions.setText(condition);
			mConditionsLayout.setVisibility(View.GONE);
		}
	}

	@AfterViews
	public void initView() {
		// Skipped when the retained root is reused, so earlier selections and labels aren't reset.
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			initQueryView();
			buildConditionStr();
		}
	}

	public void initQueryView() {
		// With no event in the arguments a blank one is made, so the dialog callbacks and
		// buildConditionStr can dereference mQueryEvent.
		if (mQueryEvent == null) {
			mQueryEvent = new QueryEvent();
		} else {

			if (mQueryEvent.mSelectMajorType != null) {
				mMajorType.setText(mQueryEvent.mSelectMajorType.name);
			}
			if (mQueryEvent.mSelectProperty != null) {
				mCengci.setText(mQueryEvent.mSelectProperty.name);
			}
		}
	}

	/**
	 * Receiver method for the EventBus registration; it accepts any posted object and does nothing
	 * with it.
	 */
	public void onEventMainThread(Object object) {
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void clear() {
	}

	@Override
	public void initArgs(Bundle args) {
		// Keys match those written by add(); with a null bundle both fields keep their defaults.
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mQueryEvent = (QueryEvent)args.getSerializable("query_event");
		}
	}
}
