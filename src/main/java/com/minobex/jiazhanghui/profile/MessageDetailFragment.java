/*
 * Shows the message page and, at the same time, asks the server to mark mSysMesId read for
 * BaseApplication.mUserNo. onCreateView returns the root kept from an earlier view, and
 * mIsFirstLoad then makes initView skip all setup. So the page load and the read request each run
 * only once per fragment instance. A progress layout covers the page until a page finishes. A
 * successful reply passes mPosition to mReadCallBack.
 */
package com.minobex.jiazhanghui.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.mode.response.MessageDetailResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * Shows a system message's page and marks the message read on the server. Once the server
 * accepts, the list that opened it is told the message's position.
 */
@EFragment(R.layout.message_detail)
public class MessageDetailFragment extends BaseFragment {

	static final String TAG = "message_detail";

	@ViewById(R.id.message_detail_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.message_detail_webview)
	WebView mWebView;
	@ViewById(R.id.message_detail_progress)
	RelativeLayout mProgressLayout;

	int mSysMesId;
	/**
	 * Position of the message in the list that opened it, passed back unchanged to readSuccess.
	 */
	int mPosition;
	String mUrl;
	ReadCallBack mReadCallBack;
	boolean mIsFirstLoad = true;

	/**
	 * Receives the position that was passed to add.
	 */
	public interface ReadCallBack {
		void readSuccess(int pos);
	}

	/**
	 * The callback is held by the fragment itself, not in the arguments, so it is null after
	 * the fragment is recreated; it may also be null from the start.
	 */
	public static void add(int containerViewId, int sysMesId, int position, String url, ReadCallBack callBack) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putInt("sys_mes_id", sysMesId);
		args.putInt("position", position);
		args.putString("url", url);
		MessageDetailFragment fragment = (MessageDetailFragment) Fragment.instantiate(BaseApplication.mContext,
				MessageDetailFragment_.class.getName(), args);
		// Set after instantiate and before the fragment is added, so it is in place by the time
		// initView calls readMessage.
		fragment.mReadCallBack = callBack;
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mSysMesId = args.getInt("sys_mes_id");
			mPosition = args.getInt("position");
			mUrl = args.getString("url");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A kept root is detached from its old parent and returned again.
		if (mRootLayout == null) {
			mIsFirstLoad = true;
		} else {
			// A view that still has a parent cannot join a new container, so the old parent is
			// emptied first.
			mIsFirstLoad = false;
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// Even a null listener makes the root clickable, so taps stop here and do not reach
			// the views underneath.
			mRootLayout.setOnClickListener(null);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Runs for every page that finishes, including links followed inside this
					// WebView.
					hideProgressBar(mProgressLayout);
					super.onPageFinished(view, url);
				}
			});
			showProgressBar(mProgressLayout);
			mWebView.loadUrl(mUrl);
			// Sent without waiting for the page, so the read request goes out whether or not the
			// page loads.
			readMessage();
		}
	}

	/**
	 * Marks the message read on the server.
	 */
	public void readMessage() {
		BaseJsonHandler<MessageDetailResponse> response = new BaseJsonHandler<MessageDetailResponse>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					MessageDetailResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				LogUtil.d("--readSysMessage::" + rawJsonResponse);
				// Both a successful response and a callback are needed. After recreation the
				// callback is null, so the list is not told.
				if (CommonUtil.responseSuccess(response) && mReadCallBack != null) {
					mReadCallBack.readSuccess(mPosition);
				}
			}

			@Override
			protected MessageDetailResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// The raw body is parsed as a MessageDetailResponse, for failures as well as
				// successes.
				return mGson.fromJson(rawJsonData, MessageDetailResponse.class);
			}
		};
		HttpManager.getInstance().readSysMessage(BaseApplication.mUserNo, mSysMesId, response);
	}

	@Click(R.id.message_detail_back)
	public void actionClick(View v) {
		// mFragmentId is the container id taken from the arguments.
		backAction(mFragmentId);
	}

	@Override
	public void clear() {

	}
}
