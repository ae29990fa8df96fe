/*
 * Base for the app's fragment activities: on creation it registers itself in the application-wide
 * activity list, asks the subclass for its arguments and creates a Gson instance, and on destroy
 * it calls the subclass clear hook and unregisters. Fragments are shown two ways: add replaces the
 * container content and pushes onto both the back stack and mFragmentStack, while addInTab keeps
 * one attached fragment at a time by detaching the previous one. remove pops add's entries in
 * step, finishing the activity when one stacked fragment remains. A nested JSON handler sends
 * responses flagged by CommonUtil.checkUser to logout or the login screen.
 */
package com.minobex.jiazhanghui.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.minobex.jiazhanghui.camera.TakePhotoDetailActivity;
import com.minobex.jiazhanghui.login.LoginActivity;
import com.minobex.jiazhanghui.login.NeedLoginFragment;
import com.minobex.jiazhanghui.manager.GroupManager;
import com.minobex.jiazhanghui.manager.UserManager;
import com.minobex.jiazhanghui.mode.News;
import com.minobex.jiazhanghui.mode.response.BaseResponse;
import com.minobex.jiazhanghui.share.WrapQQ;
import com.minobex.jiazhanghui.share.WrapSinaWeibo;
import com.minobex.jiazhanghui.utils.AppShortCutUtil;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.minobex.jiazhanghui.utils.SharedPreferencesUtil;
import com.minobex.jiazhanghui.utils.ViewServer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public abstract class BaseActivity extends FragmentActivity {

	/** 上下文管理Fragment */
	FragmentManager mFragmentManager;
	/**
	 * Created in onCreate after initArgs, so it is still null while initArgs runs.
	 */
	public Gson mGson;
	public ProgressDialog mProgressDialog;
	/**
	 * Mirrors the fragments pushed by add; getTopFragment reads its last entry and remove uses its
	 * size to choose between popping and finishing. Fragments shown through addInTab are not put
	 * here.
	 */
	public ArrayList<Fragment> mFragmentStack = new ArrayList<Fragment>();

	/**
	 * Nothing here assigns these, so they stay 0 unless a subclass sets them; addInTab adds into
	 * mRootFragmentId.
	 */
	public int mRootId, mRootFragmentId;

	public abstract void initArgs();

	/**
	 * The one tab fragment addInTab keeps attached; null until the first addInTab call.
	 */
	Fragment mTabCurrentFragment;
	
	/**
	 * Called from onDestroy before the activity is removed from the application's activity list.
	 */
	public abstract void clear();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFragmentManager = getSupportFragmentManager();
		// addStack makes this activity the application's mCurrentActivity, since it sets that to
		// the list's last entry.
		BaseApplication.addStack(this);
		LogUtil.d("--onCrete::" + this);

		initArgs();
		mGson = new Gson();
		ViewServer.get(this).addWindow(this);
	}


	public Fragment getFragmentByTag(String fragmentTag) {
		return mFragmentManager.findFragmentByTag(fragmentTag);
	}

	/**
	 * 将指定的Fragment压入到Activity 执行这种方法调用后Fragment存在于Stack中
	 * 
	 * @param containerViewId
	 *            容器ID
	 * @param newFragment
	 *            要添加的Fragment
	 * @param fragmentTag
	 *            Fragment的标签
	 */
	public void add(int containerViewId, Fragment newFragment, String fragmentTag) {
		// The isAnimation flag passed here has no effect in the four-argument version.
		add(containerViewId, newFragment, fragmentTag, true);
	}

	/**
	 * 将指定的Fragment压入到Activity 执行这种方法调用后Fragment存在于Stack中
	 * 
	 * @param containerViewId
	 *            容器ID
	 * @param newFragment
	 *            要添加的Fragment
	 * @param fragmentTag
	 *            Fragment的标签
	 * @param isAnimation
	 *            未使用
	 */
	public void add(int containerViewId, Fragment newFragment, String fragmentTag, boolean isAnimation) {
		LogUtil.d("add Activity==" + this + "fragment==" + newFragment);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// A NeedLoginFragment is shown only once checkLogin succeeds; otherwise the login screen
		// opens and the transaction begun above is dropped without a commit.
		if (newFragment instanceof NeedLoginFragment) {
			if (!BaseApplication.checkLogin()) {
				LoginActivity.show();
				return;
			}
		}

		// replace removes whatever the container holds, but addToBackStack lets the popBackStack
		// in remove restore it.
		ft.replace(containerViewId, newFragment, fragmentTag);
		ft.addToBackStack(null);
		// Kept in step with the back stack entry so remove can pop both together.
		this.mFragmentStack.add(newFragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Switches tabs inside mRootFragmentId; the containerViewId argument is not used, and tab
	 * fragments go neither on the back stack nor in mFragmentStack.
	 */
	public void addInTab(int containerViewId, Fragment newFragment, String fragmentTag) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		LogUtil.d("addInTab newFragment==" + newFragment);
		if (newFragment instanceof NeedLoginFragment) {
			if (!BaseApplication.checkLogin()) {
				LoginActivity.show();
				return;
			}
		}
		LogUtil.d("addInTab isDetached==" + newFragment.isDetached());
		LogUtil.d("addInTab isRemoving==" + newFragment.isRemoving());
		LogUtil.d("addInTab isAdded==" + newFragment.isAdded());

		// A fragment detached earlier by a tab switch is reattached with its state kept; a new
		// fragment is added under fragmentTag, and one already added is left as is.
		if (newFragment.isDetached() && !newFragment.isRemoving()) {
			ft.attach(newFragment);
			LogUtil.d("addInTab mTabCurrentFragment==" + mTabCurrentFragment);
			
		} else {
			if (!newFragment.isAdded()) {
				ft.add(mRootFragmentId, newFragment, fragmentTag);
			}
			LogUtil.d("addInTab add isAdded==" + newFragment.isAdded());
		}

		// Only one tab stays attached; the previous one is detached, not removed, so it can be
		// reattached later. The current tab added again stays attached.
		if (null != mTabCurrentFragment && mTabCurrentFragment != newFragment) {
			ft.detach(mTabCurrentFragment);
		}

		mTabCurrentFragment = newFragment;
		// Unlike the commitAllowingStateLoss used by add, commit throws if the activity has
		// already saved its state.
		ft.commit();
		LogUtil.d("addInTab commit isAdded==" + newFragment.isAdded());

	}

	public void remove(int containerViewId, Fragment fragment) {
		// These two activities only pop here and never finish, even when their last stacked
		// fragment is removed.
		if(this instanceof IndexActivity || this instanceof TakePhotoDetailActivity){
			mFragmentManager.popBackStack();
			this.mFragmentStack.remove(fragment);
			return;
		}

		// Example: with two stacked fragments the top one is popped and one remains; with one, the
		// activity finishes instead of leaving the container empty.
		if (mFragmentStack.size() > 1) {
			mFragmentManager.popBackStack();
			this.mFragmentStack.remove(fragment);
		} else {
			this.finish();
		}
	}

	/** 销毁进度对话框 */
	public void dissmissProgressDialog() {
		mProgressDialog.dismiss();
	}

	/** 展示一个进度对话框，dialogStyle大于0时使用该主题样式 */
	public ProgressDialog showProgressDialog(String strTitle, String strMsg, int dialogStyle) {

		// The dialog is built once and reused; later calls only update title and message, so a
		// dialogStyle given after the first call has no effect.
		if (mProgressDialog == null && this != null) {
			if (dialogStyle > 0) {
				mProgressDialog = new ProgressDialog(this, dialogStyle);
			} else {
				mProgressDialog = new ProgressDialog(this);
			}
			mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true); // 不确定动画效果
		}
		if (mProgressDialog != null) {
			// An empty title leaves the previous title in place rather than clearing it.
			if (!TextUtils.isEmpty(strTitle)) {
				mProgressDialog.setTitle(strTitle);
			}
			mProgressDialog.setMessage(strMsg);
			mProgressDialog.show();
		}
		return mProgressDialog;
	}

	/**
	 * Casts the last entry to BaseFragment, so each fragment passed to add must be one; returns
	 * null when nothing has been added.
	 */
	public BaseFragment getTopFragment() {
		return (null != mFragmentStack && mFragmentStack.size() > 0) ? (BaseFragment) mFragmentStack
				.get(mFragmentStack.size() - 1) : null;
	}

	/****************** HTTP Response Handler ********************************/
	public abstract class BaseJsonHandler<T> extends BaseJsonHttpResponseHandler<T> {

		@Override
		public void onStart() {
			super.onStart();
			LogUtil.d("onStart showloading::" + this);
		}

		/**
		 * Casts the parsed response to BaseResponse, so T must be a BaseResponse type. Subclasses
		 * that override this need to call super to keep the login check.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
			if (CommonUtil.checkUser((BaseResponse) response)) {
				if (BaseApplication.checkLogin()) {// 如果已经登陆 就logout
					logout();
				} else {// 没有登陆就跳到登陆界面
					LoginActivity.show();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,

		String rawJsonData, T errorResponse)

		{
			// Every failure, whatever its status code, shows the same generic toast.
			BaseApplication.showToast("数据请求异常");
		}

	}

	/**
	 * Does nothing when no user number is held; otherwise logs out through UserManager, clears
	 * stored News records, removes the SplashActivity launcher shortcut, finishes this activity,
	 * clears session and stored account state, then reopens the index screen.
	 */
	public void logout() {
		if (!TextUtils.isEmpty(BaseApplication.mUserNo)) {
			UserManager.getInstance().logoutAction(BaseApplication.mUserNo);
			GroupManager.getInstance().clear(News.class);// 退出清理数据库

			AppShortCutUtil.deleteShortCut(BaseApplication.mContext, SplashActivity.class);

			this.finish();

			// BaseApplication.clear does not reset mUserNo; it was read above before this point.
			clearCache();
			IndexActivity.show(false, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("--BaseActivity requestCode==" + requestCode + "--resultCode==" + resultCode + "this::" + this);
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("--BaseActivity after super requestCode==" + requestCode + "--resultCode==" + resultCode + "this::"
				+ this);
		// Results for these two request codes go to the matching share wrapper: the QQ one only on
		// RESULT_OK, the Weibo one for any result code.
		if (requestCode == 32973) {
			WrapSinaWeibo.getInstance().activityResult(requestCode, resultCode, data);
		}
		if (requestCode == 10103 && resultCode == RESULT_OK) {
			WrapQQ.getInstance().activityResult(data);
		}
	}
	
	public void clearCache() {
		BaseApplication.clear();
		SharedPreferencesUtil.clearAccount();
	}
	@Override
	protected void onStart() {
		LogUtil.d("--onStart::" + this);
		super.onStart();
	}

	@Override
	protected void onResume() {
		LogUtil.d("--onResume::" + this);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		LogUtil.d("--onPause::" + this);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}
	@Override
	protected void onStop() {
		LogUtil.d("--onStop::" + this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("--onDestroy::" + this);
		// Order: subclass clear, then unregistering, which moves mCurrentActivity to the new last
		// entry, then super.
		clear();
		BaseApplication.removeStack(this);
		super.onDestroy();
		ViewServer.get(this).removeWindow(this);
	}
}
