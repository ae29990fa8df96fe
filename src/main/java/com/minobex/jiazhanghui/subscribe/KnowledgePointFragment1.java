/*
 * Shows a report page in a WebView inside a fragment. add() places the fragment in the current
 * activity's container, packing the container id and page URL under the keys that initArgs reads
 * into mFragmentId, reportUrl and mShareUrl. onCreateView reuses an existing root layout, and
 * initView does its setup only when mIsFirstLoad is set: it configures the WebView, schedules the
 * first load and wires the share button. Links followed in the page load in the same WebView and
 * are tracked in urlList, which the Back key trims as the WebView goes back. The share dialog is
 * built on the first tap and reused.
 */
package com.minobex.jiazhanghui.subscribe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.BaseOnScrollListener;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.knowledge_point_share)
public class KnowledgePointFragment1 extends BaseFragment {
	/**
	 * Used as the tag under which add() places the fragment.
	 */
	static final String TAG = "knowledge_point";
	@ViewById(R.id.myWebview)
	WebView mWebView;
	@ViewById(R.id.knowledge_point_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.knowledge_point_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.knowledge_point_title_share)
	ImageView shareImageView;
	/**
	 * Read from the "se_id" argument; loaded on first display and again by the load-more callback.
	 */
	String reportUrl;
	String mTitleStr;
	Handler mHandler;
	CONSTANT.LoadType mLoadType;
	BaseOnScrollListener mBaseOnScrollListener;
	Dialog mShareDialog;//分享的dialog;
	LinearLayout mDialogView;
	LayoutInflater mInflater;
	/**
	 * Starts equal to reportUrl; the share button acts only while it is non-empty.
	 */
	String mShareUrl;
	String mBackUrl;
	String mTrainUrl;
	/**
	 * URLs opened from inside the page, newest last.
	 */
	List<String> urlList = new ArrayList<>();
	
	/**
	 * Cleared by onCreateView when a root layout already exists, so initView skips its one-time
	 * setup.
	 */
	boolean mIsFirstLoad = true;

	/**
	 * Instantiates the generated KnowledgePointFragment1_ subclass. The current activity must be a
	 * BaseActivity, because BaseApplication.mCurrentActivity is cast to one.
	 */
	public static void add(int containerViewId, String url) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putString("se_id", url);
		Fragment fragment = instantiate(BaseApplication.mContext, KnowledgePointFragment1_.class.getName(),
				args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created here on the calling thread's looper; initView needs it for the delayed first
		// load.
		mHandler = new Handler();
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// A non-null root means the view was built before; every child of its old parent is
		// removed so the root can be attached to the new container.
		if (mRootLayout == null) {
			mIsFirstLoad = true;
		} else {
			mIsFirstLoad = false;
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
		if (mIsFirstLoad) {
			// Settings and clients are applied before any URL is loaded so the first page already
			// uses them.
			initWebView();
			mLoadType = CONSTANT.LoadType.load_first;
			// The first load runs 300 ms later on mHandler and reads reportUrl at that moment.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl(reportUrl);
				}
			}, 300);
			// Load-more reloads the same reportUrl but sets mLoadType to load_more, which
			// afterLoading checks.
			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
				@Override
				public void loadMore() {
					mLoadType = CONSTANT.LoadType.load_more;
					mWebView.loadUrl(reportUrl);
				}
			});
			shareImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(mShareUrl)) {
						share();
					}else {
						BaseApplication.showToast("分享url不能为空");
					}
				}
			});
		}
	}

    @SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
        // Enables JavaScript, DOM storage, database and app cache, file and content access, and
        // zoom with built-in controls. The wide viewport with overview mode fits the page to the
        // screen width.
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setJavaScriptEnabled(true);//支持js
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);//自适应屏幕
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        
        mWebView.getSettings().setAppCacheEnabled(true);
        // App cache is capped at 10000 bytes.
        mWebView.getSettings().setAppCacheMaxSize(10000);
        // Both overrides only call super, so progress updates and JavaScript alerts keep the
        // default behaviour.
        mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        mWebView.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		LogUtil.d("--shouldOverrideUrlLoading::"+url);
        		// Every link opened from the page is recorded in urlList and loaded in this same
        		// WebView, once: returning true keeps the WebView from loading it again.
        		urlList.add(url);
        		mWebView.loadUrl(url);
        		return true;
        	}
        });
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	// The Back key is consumed when the WebView goes back a page, dropping the latest
            	// recorded URL. Otherwise it falls through to the default handling.
            	boolean handled=false;
                // Only ACTION_DOWN is acted on; the matching ACTION_UP falls through as unhandled.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            handled=true;
                            if(urlList.size()>0){
                                // remove(Object) drops the first equal entry. With [a, b, a] it
                                // removes the first a, leaving [b, a].
                                urlList.remove(urlList.get(urlList.size()-1));
                            }
                        }
                    }
                }
                return handled;
            }
        });
        
    }

	/**
	 * Leaves through backAction, using the container id taken from the arguments.
	 */
	@Click(R.id.knowledge_point_title_back)
	public void action(View view) {
		switch (view.getId()) {
		case R.id.knowledge_point_title_back:
			backAction(mFragmentId);
			break;
		}
	}
	/**
     * 分享弹出框
     */
    public void share() {
        String shareImg = null;

        // The dialog and its view are inflated once and kept for later taps; mInflater comes from
        // onCreateView, so that must have run first.
        if (mShareDialog == null) {
            mDialogView = (LinearLayout) mInflater.inflate(R.layout.share_pop, null);
            mShareDialog = buildAlertDialog(mDialogView, CommonUtil.dip2px(20));
        }
        // A tap while the dialog is already showing does nothing.
        if (!mShareDialog.isShowing()) {
                CommonUtil.showShareDialog(0, mDialogView, mShareDialog, mInflater, shareImg, 
                		"[知识点掌握报告]:点击下面的链接",
                		"分享给你的小伙伴吧！", mShareUrl);

        }
    }

	/**
	 * Clears the loading flag and hides the progress layout after a page load.
	 */
	public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        if (mLoadType == CONSTANT.LoadType.load_more) {
            mBaseOnScrollListener.mIsEnd = mBaseOnScrollListener.mIsEnd;
        }
    }
	
	/**
	 * Event
	 * 
	 * @param object
	 */
	public void onEventMainThread(Object object) {
		// Declared with Object, so EventBus delivers events of every type here on the main thread;
		// avatar-upload and login-status events are told apart by type.
		if (object instanceof UploadAvatarEvent) {

		} else if (object instanceof UpdateLoginStatusEvent) {

		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void clear() {

	}

	@Override
	public void initArgs(Bundle args) {
		// Null arguments leave reportUrl, mShareUrl and mFragmentId unchanged.
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			reportUrl = args.getString("se_id");
			mShareUrl = reportUrl;
		}
	}
}
