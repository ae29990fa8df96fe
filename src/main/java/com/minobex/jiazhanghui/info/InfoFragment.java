/*
 * Shows the list of query entries and opens the chosen query screen in the same container. Each
 * tap first records a named event through CommonUtil.umengEvent, then calls the target screen's
 * add with null query arguments, so the target starts from its own defaults. add reuses an
 * instance already found under TAG and places it with addInTab. The root view is reused across
 * onCreateView calls as in the other screens, and the EventBus registration spans onCreate to
 * onDestroy.
 */
package com.minobex.jiazhanghui.info;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 高考咨询查询
 */

@EFragment(R.layout.info)
public class InfoFragment extends BaseFragment {
	/**
	 * Tag used both to find an existing instance and to add a new one.
	 */
	static final String TAG = "info";

	@ViewById(R.id.info_root)
	LinearLayout mRootLayout;

	Handler mHandler;
	/**
	 * Set in onCreateView; initView has no first-load work here.
	 */
	boolean mIsFirstLoad = true;

	LayoutInflater mInflater;
	/**
	 * When a fragment with this tag already exists it is reused as is, and the bundle built here
	 * is not applied to it.
	 */
	public static void add(int fragmentId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", fragmentId);
		Fragment fragment = ((BaseActivity) BaseApplication.mCurrentActivity)
				.getFragmentByTag(TAG);
		if (fragment == null) {
			fragment = Fragment.instantiate(BaseApplication.mContext,
					InfoFragment_.class.getName(), args);
		}

		((BaseActivity) BaseApplication.mCurrentActivity).addInTab(fragmentId,
				fragment, TAG);
	}

	@Override
	public void initArgs(Bundle bundle) {
		// With no bundle, the inherited mFragmentId keeps its default.
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// A non-null root is the one built earlier; it is detached from its old parent and
		// returned again.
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
	}

	@Click({ R.id.info_back_action, R.id.info_item_oration,
			R.id.info_item_college, R.id.info_item_major,
			R.id.info_item_enter_score, R.id.info_item_college_score,
			R.id.info_item_major_score, R.id.info_item_enter_count })
	public void actionClick(View v) {
		// Every query entry passes null for its query arguments; for EnterScoreQueryFragment, null
		// makes initQueryView pick the default province and year.
		switch (v.getId()) {
		case R.id.info_back_action:
			// Leaves this screen through the BaseFragment back handling for this container.
			backAction(mFragmentId);
			break;
		case R.id.info_item_oration:
			CommonUtil.umengEvent("consult");
			NewsFragment.add(mFragmentId);
			break;
		case R.id.info_item_college:
			CommonUtil.umengEvent("college");
			CollegeQueryFragment.add(mFragmentId, null, null);
			break;
		case R.id.info_item_major:
			CommonUtil.umengEvent("major");
			MajorQueryFragment.add(mFragmentId, null);
			break;
		case R.id.info_item_enter_score:
			CommonUtil.umengEvent("highscore_line");
			EnterScoreQueryFragment.add(mFragmentId, null);
			break;
		case R.id.info_item_college_score:
			CommonUtil.umengEvent("college_line");
			CollegeScoreQueryFragment.add(mFragmentId, null);
			break;
		case R.id.info_item_major_score:
			CommonUtil.umengEvent("major_line");
			MajorScoreQueryFragment.add(mFragmentId, null);
			break;
		case R.id.info_item_enter_count:
			CommonUtil.umengEvent("college_number");
			EnterCountQueryFragment.add(mFragmentId, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Gives the EventBus registration an event method; any posted event is ignored.
	 */
	public void onEventMainThread(Object event) {

	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate.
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
