/*
 * Second step of a password reset: the user enters a mobile number, requests an SMS code, and then
 * submits the number and code for checking. getVerifyCode sends the number, stores the returned
 * sms id in BaseApplication.mResetPasswordSmsId and starts a countdown on mHandler.
 * resetPasswordValidate sends the number, the code and that stored id, and on success opens
 * ResetPasswordFragment in the same container. mVerifyState ties the get button, the countdown and
 * clear() together.
 */
package com.minobex.jiazhanghui.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.mode.response.BaseResponse;
import com.minobex.jiazhanghui.mode.response.GetValidateNoResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

@EFragment(R.layout.reset_password_validate)
public class ResetPasswordValidateFragment extends BaseFragment {

	static final String TAG = "reset_password_validate";

	@ViewById(R.id.reset_password_validate_root)
	LinearLayout mRootLayout;

	@ViewById(R.id.reset_password_validate_ext)
	EditText mValidateExt;

	@ViewById(R.id.reset_password_validate_action)
	TextView mResetAction;

	@ViewById(R.id.reset_password_validate_mobile)
	EditText mMobileExt;

	@ViewById(R.id.reset_password_validate_get)
	Button mVerifyCodeGet;

	LayoutInflater mInflater;
	String mMobile;
	String mValidateNo;
	String mNewPassword;
	/**
	 * Set by onCreateView on every call: true when no root layout was kept from an earlier view
	 * pass.
	 */
	boolean mIsFirstLoad = true;

	/**
	 * 0 means no code has been requested yet, 1 means the countdown is running, and 2 means the
	 * countdown has finished and a new request is allowed. Only states 0 and 2 let the get button
	 * send a request.
	 */
	int mVerifyState;

	Handler mHandler;
	@StringRes(R.string.regist_validateno_sending)
	String verifySendingStr;

	/**
	 * Instantiates the generated AndroidAnnotations subclass with the container id in its
	 * arguments and hands it to the current activity. That activity must be a BaseActivity, or the
	 * cast throws.
	 */
	public static void add(int containerViewId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		Fragment f = Fragment.instantiate(BaseApplication.mContext,
				ResetPasswordValidateFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, f, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler binds to the looper of the thread calling onCreate, so the countdown task
		// later runs, and updates the button, on that thread.
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// A root layout kept from an earlier pass is detached from its old parent before it is
		// returned, because an Android view can have only one parent.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		// Setting even a null listener makes the root clickable, so taps on empty areas stop here
		// instead of reaching views underneath.
		mRootLayout.setOnClickListener(null);
	}

	@Click({ R.id.reset_password_validate_back,
			R.id.reset_password_validate_action,
			R.id.reset_password_validate_get })
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.reset_password_validate_back:
			backAction(mFragmentId);
			break;
		// This branch hides the keyboards itself and returns early. In state 1 a tap does nothing
		// else.
		case R.id.reset_password_validate_get: {
			switch (mVerifyState) {
			case 0:
				getVerifyCode();
				showSoftKeyBoard(mMobileExt, false);
				showSoftKeyBoard(mValidateExt, false);
				return;
			case 2:
				getVerifyCode();
				showSoftKeyBoard(mMobileExt, false);
				showSoftKeyBoard(mValidateExt, false);
				return;
			default:
				showSoftKeyBoard(mMobileExt, false);
				showSoftKeyBoard(mValidateExt, false);
				return;
			}
		}
		case R.id.reset_password_validate_action:
			resetPasswordValidate();
			break;
		default:
			break;
		}
		showSoftKeyBoard(mMobileExt, false);
		showSoftKeyBoard(mValidateExt, false);
	}

	/**
	 * Checks run in order (empty mobile, empty code, then mobile format), and each failure shows
	 * its own toast and stops. The sms id sent along is whatever the last successful getVerifyCode
	 * stored.
	 */
	public void resetPasswordValidate() {
		if (TextUtils.isEmpty(mMobileExt.getText())) {
			BaseApplication.showToast(R.string.mobile_not_null);
			return;
		}
		if (TextUtils.isEmpty(mValidateExt.getText())) {
			BaseApplication.showToast(R.string.validate_no_not_null);
			return;
		}
		mMobile = mMobileExt.getText().toString();
		mValidateNo = mValidateExt.getText().toString();
		if (!CommonUtil.checkMobile(mMobile)) {
			BaseApplication.showToast(R.string.regist_error_mobile_illegal);
			return;
		}
		BaseJsonHandler<BaseResponse> response = new BaseJsonHandler<BaseResponse>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					BaseApplication.showToast("验证成功");
					ResetPasswordFragment.add(mMobile, mValidateNo, mFragmentId);
				} else {
					BaseApplication.showToast("验证失败:" + response.getErrMsg());
				}
			}

			@Override
			protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, BaseResponse.class);
			}
		};
		HttpManager.getInstance().resetPasswordValidate(mMobile, mValidateNo, BaseApplication.mResetPasswordSmsId, response);
	}

	/**
	 * An empty or badly formatted number stops here with a toast. On success the sms id is stored
	 * app-wide for resetPasswordValidate, the state moves to 1 and the countdown starts at once. A
	 * failed response only shows its error message.
	 */
	public void getVerifyCode() {
		if (TextUtils.isEmpty(mMobileExt.getText())
				|| !CommonUtil.checkMobile(mMobileExt.getText().toString())) {
			BaseApplication.showToast(R.string.regist_error_mobile_illegal);
			return;
		}
		CommonUtil.umengEvent("validate", "reset", "reset");
		this.mMobile = mMobileExt.getText().toString();
		ResponseHandlerInterface response = new BaseJsonHandler<GetValidateNoResponse>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetValidateNoResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					BaseApplication.mResetPasswordSmsId = response.data.smsId;
					mVerifyState = 1;
					mHandler.postDelayed(updateTimeTask, 0);
				} else if (response != null) {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			protected GetValidateNoResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, GetValidateNoResponse.class);
			}
		};
		HttpManager.getInstance().getValidateNo(mMobile,
				1, response);
	}

	int totalSecond = 60;
	int remainSecend = totalSecond;
	/**
	 * Each run lowers remainSecend by one. If it is not yet zero, the run shows the count and
	 * reschedules itself a second later. At zero it re-enables the button, sets state 2 and
	 * refills the counter. Starting from 60, the first run (posted with no delay) shows 59, and
	 * the 60th run, about 59 seconds later, reaches zero.
	 */
	Runnable updateTimeTask = new Runnable() {

		@Override
		public void run() {
			remainSecend--;
			if (remainSecend == 0) {
				// 计时结束
				mVerifyCodeGet.setEnabled(true);
				mVerifyCodeGet.setText(R.string.regist_validateno_resend);
				mVerifyState = 2;
				remainSecend = totalSecond;
			} else {
				mVerifyCodeGet.setEnabled(false);
				mVerifyCodeGet.setText(String.format(verifySendingStr,
						remainSecend));
				mHandler.postDelayed(updateTimeTask, 1000);
			}
		}
	};

	@Override
	public void clear() {
		if(mValidateExt != null){
			showSoftKeyBoard(mValidateExt, false);
			mValidateExt.setText("");
		}
		if(mHandler !=null && updateTimeTask !=null){
			mHandler.removeCallbacks(updateTimeTask);
		}
		if(mVerifyCodeGet != null){
			mVerifyCodeGet.setText(R.string.regist_validateno_action);
			mVerifyCodeGet.setEnabled(true);
		}
		mVerifyState = 0;
		remainSecend = totalSecond;
		showSoftKeyBoard(mMobileExt, false);
		showSoftKeyBoard(mValidateExt, false);
	}

	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
		}
	}
}
