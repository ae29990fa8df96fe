/*
 * Abstract base for the app's fragments: it logs each lifecycle step, reports page start and end
 * to Umeng analytics by fragment tag, and keeps paging fields for list screens. It saves and
 * restores its own id and the host activity's root fragment id. Navigation goes through the host
 * BaseActivity, whose remove pops fragments, and gotoIndex repeats that until the stack is empty.
 * The two inner response handlers share one success path: an invalid user is logged out or sent to
 * login, and a missing student binding opens BindStudentFragment after the stored binding is
 * cleared.
 */
package com.minobex.jiazhanghui.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.event.BindEvent;
import com.minobex.jiazhanghui.login.LoginActivity;
import com.minobex.jiazhanghui.manager.BindInfoManager;
import com.minobex.jiazhanghui.mode.response.BaseResponse;
import com.minobex.jiazhanghui.profile.BindStudentFragment;
import com.minobex.jiazhanghui.profile.UserInfoFragment;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public abstract class  BaseFragment extends Fragment {
	public int mFragmentId;
	public int pageSize = 20;
	public boolean mIsLoading;
	/**
	 * Copies pageSize once when the object is built, so changing pageSize later leaves limit at
	 * 20.
	 */
	public int limit = pageSize;//加载数量
	public int start; //加载起始位置
	/**
	 * Null until onCreate; parseResponse in logout depends on it.
	 */
	public Gson mGson;
	/**
	 * Created in onCreate on the thread that runs it; hideProgressBar posts to it, so it must not
	 * be called before onCreate.
	 */
	public Handler mHandler;
	private ProgressDialog mProgressDialog;//加载提示进度条
	public long mMallId;//当前商户id
	public int totalCount = 0;//分页总数
	/**
	 * Host used for fragment removal and logout; null until onCreate.
	 */
	public BaseActivity mBaseActivity;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.d("--onActivityCreated::" + this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.d("--onAttach::" + this + ",Activity==" + getActivity());
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("--onCreate::" + this);
		// A host activity that is not a BaseActivity throws ClassCastException here.
		mBaseActivity =(BaseActivity)getActivity();
		// initArgs runs before mGson and mHandler are set, so subclasses must not use them inside
		// it.
		initArgs(getArguments());
		mGson = new Gson();
		mHandler = new Handler();
	}
	/**
	 * @describe 子类初始化参数
	 */
	public abstract void initArgs(Bundle bundle);
	
	public void showIndexTab(boolean isShow) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only when the fragment is recreated from saved state: restores the two ids written by
		// onSaveInstanceState, including the host's root fragment id.
		if (savedInstanceState != null) {
			BaseActivity activity =(BaseActivity) getActivity();
			activity.mRootFragmentId = savedInstanceState.getInt("tab_fragment_id");
			mFragmentId = savedInstanceState.getInt("fragment_id");
		}
			
		LogUtil.d("--onCreateView::" + this);
		// Cleared each time a view is built, so a loading flag from an earlier view does not carry
		// over.
		mIsLoading = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		LogUtil.d("--onStart::" + this);
		super.onStart();
	}

	@Override
	public void onResume() {
		LogUtil.d("--onResume::" + this.getTag());
		super.onResume();
		// Pairs with onPageEnd in onPause, which uses the same tag.
		MobclickAgent.onPageStart(this.getTag());
	}

	@Override
	public void onPause() {
		LogUtil.d("--onPause::" + this.getTag());
		super.onPause();
		MobclickAgent.onPageEnd(this.getTag());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d("-----------execute BaseFragment onSaveInstanceState");
		// Read back under the same keys in onCreateView.
		outState.putInt("tab_fragment_id", ((BaseActivity)getActivity()).mRootFragmentId);
		outState.putInt("fragment_id", mFragmentId);
		LogUtil.d("--onSaveInstanceState::" + this);
	}

	@Override
	public void onStop() {
		LogUtil.d("--onStop::" + this);
		super.onStop();
	}

	@Override
	public void onDetach() {
		LogUtil.d("--onDetach::" + this + "Activity==" + getActivity());
		super.onDetach();
	}
	/**
	 * @describe 对该fragment 进行清除操作
	 */
	public abstract void clear();
	/**
	 * 默认的后退键操作
	 * 
	 * @param fragmentId
	 */
	public void backAction(int fragmentId) {
		mBaseActivity.remove(fragmentId, this);
	}

	/**
	 * @describe 后退键的操作
	 * @param fragmentId
	 *            当前fragment ID
	 * @param fragment
	 *            当前fragment
	 */
	public void backAction(int fragmentId, Fragment fragment) {
		
		mBaseActivity.remove(fragmentId, fragment);
	}

	/* 回到首页 */
	public void gotoIndex(int fragmentId){
		// The loop ends only when the host's remove shrinks mFragmentStack; each pass pops the
		// current top fragment, so three stacked fragments take three calls.
		while (mBaseActivity.mFragmentStack.size() > 0) {
			backAction(fragmentId, mBaseActivity.getTopFragment());
		}
	}
	
	/**
	 * 显示或隐藏键盘
	 */
	public void showSoftKeyBoard(EditText editText, boolean isShow) {
		InputMethodManager inputManager = (InputMethodManager) BaseApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null editText makes both branches do nothing.
		if (isShow) {
			if(editText != null){
				inputManager.showSoftInputFromInputMethod(editText.getWindowToken(), 0);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			if(editText != null){
				inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * Notify dialog held between showNotifyDialog and hideNotifyDialog, which sets it back to
	 * null.
	 */
	private Dialog dialog;
	/** 显示阻塞式进度条
	 * @param title
	 * @param message
	 * @param theme
	 * @return
	 */
	public ProgressDialog showProgressDialog(String title,String message,int theme) {
		// Built once and then reused, so later calls only change title and message; with no
		// activity and no earlier dialog, nothing is built and null is returned.
		if (mProgressDialog == null&&getActivity()!=null) {
			// A theme of 0 or below uses the default ProgressDialog theme.
			if(theme>0){
				mProgressDialog = new ProgressDialog(getActivity(),theme);
			}else{
				mProgressDialog = new ProgressDialog(getActivity());
			}
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The window feature must be requested before the first show, which is why it sits in
			// the creation branch.
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
		}
		if (mProgressDialog != null) {
			// An empty title leaves the earlier one in place, so a reused dialog keeps a title set
			// by a previous call.
			if (!TextUtils.isEmpty(title)) {
				mProgressDialog.setTitle(title);
			}
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
		
		return mProgressDialog;
	}
	/**
	 *隐藏进度条
	 */
	public void hideLoadingProgressDialog() {
		if (mProgressDialog != null) {
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	}
	
	/**
	 * 显示加载更多进度条
	 * 
	 * @param progressBar
	 */
	public void showProgressBar(RelativeLayout progressBar) {
		// Only a GONE bar is shown; an INVISIBLE one is left as it is.
		if (progressBar != null && progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgressBar(final RelativeLayout progressBar) {
		if(progressBar != null && progressBar.getVisibility() == View.VISIBLE){
			// Hiding is posted 10 ms later on mHandler instead of done at once; progressBar is
			// final so the runnable can use it.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
				}
			}, 10);
		}
	}
	
	/**
	 *<p>@describe 注销用户</p>
	 */
	public void logout(){
		// Sends bindPush(false). A successful response, or one saying the user is invalid, makes
		// the host activity log out; a failed one shows the server's error message.
		BaseJsonHandler<BaseResponse> response = new BaseJsonHandler<BaseResponse>() {
			@Override
			public void onStart() {
				// Empty title and theme 0, so the default theme is used and no title is set.
				showProgressDialog("","\u6ce8\u9500...",0);
				super.onStart();
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					BaseResponse baseResponse) {
				// An invalid user is logged out here, so the superclass opens the login screen
				// instead of sending this request again. The superclass then hides the progress
				// dialog before the result is checked.
				if(CommonUtil.checkUser(baseResponse)){
					((BaseActivity) getActivity()).logout();
				}
				super.onSuccess(statusCode, headers, rawJsonResponse, baseResponse);
				if(CommonUtil.responseSuccess(baseResponse)){
					((BaseActivity) getActivity()).logout();
				}else{
					// On any other failure the server's message is shown and the user stays logged
					// in.
					BaseApplication.showToast(baseResponse.getErrMsg());
				}
			}
			@Override
			protected BaseResponse parseResponse(String responseBody,
					boolean isFailure) throws Throwable {
				// The same Gson parse is used for success and failure bodies; isFailure is not
				// consulted.
				return mGson.fromJson(responseBody, BaseResponse.class);
			}
		};
		HttpManager.getInstance().bindPush(false, response);
	}
	
	/**
	 * Handler for list loads: unlike BaseJsonHandler it never hides the progress dialog and it
	 * logs the raw body. T must be a BaseResponse type, or the casts in onSuccess throw
	 * ClassCastException.
	 */
	public abstract class BaseListJsonHandler<T> extends BaseJsonHttpResponseHandler<T> {
		
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				String rawJsonData, T errorResponse) {
			BaseApplication.showToast("\u6570\u636e\u8bf7\u6c42\u5f02\u5e38");
		}

		@Override
		public void onStart() {
			super.onStart();
			LogUtil.d("onStart showloading::" + this);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
			LogUtil.d(rawJsonResponse);
			// Invalid user: a logged-in user goes through logout(), which sends its own request;
			// otherwise the login screen opens. The binding check below still runs afterwards.
			if(CommonUtil.checkUser((BaseResponse)response)){
				if(BaseApplication.checkLogin()){
					logout();
				}else{
					LoginActivity.show();
				}
			}
			// Missing binding: close this fragment, open BindStudentFragment under the same id,
			// and clear the stored binding; skipped inside BindStudentFragment so it does not
			// close and reopen itself.
			if(CommonUtil.checkBindStuNo((BaseResponse)response)&&!(BaseFragment.this instanceof BindStudentFragment)){
				backAction(mFragmentId);
				BindStudentFragment.add(mFragmentId);
				postUnbindEvent();
			}
		}
	}
	/**
	 * Handler for requests that use the blocking progress dialog: success and failure both hide it
	 * before anything else runs.
	 */
	public abstract class BaseJsonHandler<T> extends BaseJsonHttpResponseHandler<T> {

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				String rawJsonData, T errorResponse) {
			hideLoadingProgressDialog();
			BaseApplication.showToast("\u6570\u636e\u8bf7\u6c42\u5f02\u5e38");
		}

		@Override
		public void onStart() {
			super.onStart();
			LogUtil.d("onStart showloading::" + this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
			hideLoadingProgressDialog();
			if(CommonUtil.checkUser((BaseResponse)response)){
				if(BaseApplication.checkLogin()){
					logout();
				}else{
					LoginActivity.show();
				}
			}
			if(CommonUtil.checkBindStuNo((BaseResponse)response)&&!(BaseFragment.this instanceof BindStudentFragment)){
				backAction(mFragmentId);
				BindStudentFragment.add(mFragmentId);
				postUnbindEvent();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Subclass cleanup runs first; nulling mProgressDialog makes the next showProgressDialog
		// build a new dialog for the current activity instead of reusing the old one.
		clear();
		hideLoadingProgressDialog();
		mProgressDialog = null;
	}
	
	/**
	 * <p>
	 * 删除当前绑定信息并发布解绑事件
	 * </p>
	 */
	public void postUnbindEvent() {
		// Deletes the stored record, clears the global current binding, then tells default
		// EventBus subscribers that the binding is gone.
		BindInfoManager.getInstance().delete(BaseApplication.mCurrentBindInfo);
		BaseApplication.mCurrentBindInfo = null;
		BindEvent event = new BindEvent();
		event.isBind = false;
		EventBus.getDefault().post(event);
	}


	/**
	 * <p>
	 * 创建Dialog
	 * </p>
	 * 
	 * @param view
	 * @param margin
	 * @return
	 */
	public Dialog buildAlertDialog(View view, int margin, int height,
			int gravity, int resource) {
		Dialog alertDialog = new Dialog(getActivity(),
				R.style.fullscreendialog);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setContentView(view);
		Window dialogWindow = alertDialog.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A height or gravity of 0 falls back to wrap content or center; width is screen width
		// minus margin, so 1080 with a margin of 160 gives 920 px.
		int dialogHeight=height==0?ViewGroup.LayoutParams.WRAP_CONTENT:height;
		dialogWindow.setLayout(BaseApplication.mScreenWidth - margin, dialogHeight);
		int dialogGravity=gravity==0?Gravity.CENTER:gravity;
		dialogWindow.setGravity(dialogGravity);
		// The short overload passes 0 here.
		dialogWindow
				.setWindowAnimations(resource);
		dialogWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return alertDialog;
	}
	
	public Dialog buildAlertDialog(View view, int margin) {
		return buildAlertDialog(view, margin, 0, 0, 0);
	}
	
	/**
	 * 通过dialog显示一条消息给用户
	 * 
	 * @param content
	 */
	public void showNotifyDialog(int type,String content,final String pMsg,String nMsg,final UserInfoFragment.UserInfoCallBack callBack) {
		// A fresh layout is inflated on every call, and its views are filled in below.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_alert_dialog, null);
		if ((dialog == null || !dialog.isShowing())&&getActivity()!=null) {
			// A new dialog is built unless one is showing, so one closed by the back key does not
			// keep its old text and buttons.
			dialog = buildAlertDialog(view, CommonUtil.dip2px(80));
		}
		TextView messageView = (TextView) view.findViewById(R.id.common_alert_dialog_content);
		TextView postive = (TextView) view.findViewById(R.id.common_alert_dialog_confirm);
		TextView negative = (TextView) view.findViewById(R.id.common_alert_dialog_cancel);
		messageView.setText(content);
		//type 2-显示确定和取消 其它-只显示取消
		if(type==2){
			postive.setVisibility(View.VISIBLE);
			postive.setText(pMsg);
			postive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideNotifyDialog();
					// The dialog closes before the callback runs; callBack must not be null when
					// type is 2.
					callBack.userOP();
				}
			});
		}else{
			postive.setVisibility(View.GONE);
		}
		negative.setText(nMsg);
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideNotifyDialog();
			}
		});
		// Overrides the touch-outside cancel set by buildAlertDialog, so only the buttons or the
		// back key close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void hideNotifyDialog() {
		if (dialog != null && dialog.isShowing()) {
			// Nulled after closing, so the next showNotifyDialog builds a new dialog.
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}
	
}
