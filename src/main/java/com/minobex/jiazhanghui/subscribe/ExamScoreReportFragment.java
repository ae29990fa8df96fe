/*
 * Shows an exam report page in a WebView and lets the user share a link to it. add packs the page
 * URL and the share URL into the bundle that initArgs reads. On the first view creation, initView
 * configures the WebView, loads the page 300 ms later and wires the share button. The share dialog
 * is built on first use and reused after that.
 */
package com.minobex.jiazhanghui.subscribe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.BaseOnScrollListener;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.mode.ExamScore;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment whose layout is injected by AndroidAnnotations; add instantiates the
 * ExamScoreReportFragment_ subclass.
 */
@EFragment(R.layout.exam_score_report)
public class ExamScoreReportFragment extends BaseFragment {
    private static final String TAG = "exam_score_report";
    @ViewById(R.id.exam_score_report_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.exam_score_report_layout)
    RelativeLayout mRootLayout;
    BaseOnScrollListener mBaseOnScrollListener;
    LinearLayout mDialogView;
    Handler mHandler;
    LayoutInflater mInflater;
    Dialog mShareDialog;
    /**
     * Link given to the share dialog, read from the arguments; the list fragment passes null when
     * no list response has arrived yet.
     */
    String mShareUrl;
    /**
     * True until a root view has been built; initView configures the WebView and the share button
     * only while it is true.
     */
    boolean mIsFirstLoad = true;
    CONSTANT.LoadType mLoadType;
    @ViewById(R.id.exam_score_report_summary)
    TextView mTitle;
    @ViewById(R.id.exam_score_report_webview)
    WebView mWebView;
    @ViewById(R.id.exam_score_title_share)
    ImageView shareImageView;
    List<String> urlList = new ArrayList<>();
    private String mUrl;
    private ExamScore mExamScore;
    private int mFragmentId;
    private int mSeId;


    /**
     * Writes the container id, page URL and share URL under the keys initArgs reads, then adds the
     * fragment to that container of the current activity.
     */
    public static void add(int containerViewId, String url, String shareUrl) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putString("url", url);
        args.putString("mshare", shareUrl);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
                ExamScoreReportFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment,
                TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A root built earlier is reused: it is detached by clearing every child of its old parent
        // and then returned, and initView skips setup because the flag is now false.
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        if (mIsFirstLoad) {
            initWebView();
            // The page loads 300 ms after view setup, through the handler created in onCreate.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(mUrl);
                }
            }, 300);
            shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null share URL shows a toast instead of opening the dialog.
                    if (!TextUtils.isEmpty(mShareUrl)) {
                        share();
                    } else {
                        BaseApplication.showToast("分享url不能为空");
                    }
                }
            });

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        // Turns on JavaScript, and the lines below also enable DOM storage, database storage and
        // the app cache for the loaded page.
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Wide viewport combined with overview mode fits the page width to the screen; built-in
        // zoom lets the user enlarge it.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(10000L);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Every link followed inside the page opens in this same WebView; returning true tells
        // WebView that the navigation has been handled here.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }
        });
    }

    private void setView() {
        if (mExamScore != null) {
            mTitle.setText(mExamScore.name);
        }
    }

    /**
     * 分享
     */
    public void share() {
        // The dialog and its inflated layout are created once and kept in fields, so later taps
        // reuse them.
        if (mShareDialog == null) {
            mDialogView = (LinearLayout) mInflater.inflate(R.layout.share_pop, null);
            mShareDialog = buildAlertDialog(mDialogView, CommonUtil.dip2px(20));
        }
        // The dialog is handed to CommonUtil.showShareDialog only while it is not showing, so
        // repeated taps do not stack it.
        if (!mShareDialog.isShowing()) {
            // No image is passed; the share carries the fixed title and text together with
            // mShareUrl.
            String shareImg = null;
            CommonUtil.showShareDialog(0, mDialogView, mShareDialog, mInflater, shareImg, "[成绩 结果报告]:点击下面的链接", "分享给你的小伙伴吧！", mShareUrl);
        }


    }

    @Click(value = {R.id.exam_score_report_title_back})
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.exam_score_report_title_back:
                // Back goes through backAction with the container id from the arguments.
                backAction(mFragmentId);
                break;

        }
    }

    /**
     * Clears the loading flag and hides the progress layout.
     */
    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        if (mLoadType == CONSTANT.LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
            } else {
            }
        }
    }

    @Override
    public void clear() {
    }

    @Override
    public void initArgs(Bundle bundle) {
        // Keys match those written by add; missing keys leave mFragmentId at 0 and mUrl and
        // mShareUrl null.
        if (bundle != null) {
            mFragmentId = bundle.getInt("fragment_id");
            mUrl = bundle.getString("url");
            mShareUrl = bundle.getString("mshare");
        }

    }


}
