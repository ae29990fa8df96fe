/*
 * Loads a page into a WebView inside a container of the current activity. add packs the container
 * id, url and title into the arguments, and initArgs reads them back. onCreateView sets
 * mIsFirstLoad, and initView then either sets up the WebView and loads the url or leaves the kept
 * page as it is. The back button passes mFragmentId to backAction.
 */
package com.minobex.jiazhanghui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a web page under a title bar. Its root view is kept across view recreation, so the page
 * is not loaded a second time.
 */
@EFragment(R.layout.webview_fragment)
public class WebViewFragment extends BaseFragment {

	/**
	 * Passed to BaseActivity.add as the fragment's tag.
	 */
	static final String TAG = "webview_fragment";

	@ViewById(R.id.webview_fragment_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.webview_fragment_title)
	TextView mTitle;
	@ViewById(R.id.webview_fragment_view)
	WebView mWebView;

	String mUrl;
	String mTitleStr;
	/**
	 * True when onCreateView found no kept root; only then does initView set up the WebView and
	 * load the url.
	 */
	boolean mIsFirstLoad = true;

	/**
	 * The current activity is cast to BaseActivity, so this must be called while a BaseActivity is
	 * in front.
	 */
	public static void add(int containerViewId, String url, String title) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putString("url", url);
		args.putString("title", title);
		// WebViewFragment_ is the AndroidAnnotations subclass that injects the @ViewById fields
		// and runs the @AfterViews method.
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, WebViewFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}

	@Override
	public void initArgs(Bundle args) {
		// With no arguments the fields keep their defaults, so mUrl and mTitleStr stay null.
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mUrl = args.getString("url");
			mTitleStr = args.getString("title");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A kept root is detached from its old parent and returned again.
		if (mRootLayout == null) {
			// Returning null here lets the layout named in @EFragment be inflated.
			mIsFirstLoad = true;
		} else {
			// A view that still has a parent cannot be added to a new container, so every child of
			// the old parent is removed first.
			mIsFirstLoad = false;
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// Keeps touches from reaching the screen underneath.
			mRootLayout.setOnClickListener(null);
			mTitle.setText(mTitleStr);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.setWebViewClient(new WebViewClient() {

				// Links open in this WebView instead of another app.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			LogUtil.d("--webview load::" + mUrl);
			mWebView.loadUrl(mUrl);
		}
	}

	@Click(R.id.webview_fragment_back)
	public void actionClick(View v) {
		// mFragmentId is the container id taken from the arguments.
		backAction(mFragmentId);
	}

	@Override
	public void clear() {

	}
}
