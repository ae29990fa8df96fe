/*
 * Shows one news item's web page in a WebView and lets the user share it. The static add method
 * packs the fragment id, the News and its list position into a Bundle, instantiates the generated
 * NewsDetailFragment_ and hands it to the current activity; initArgs reads the same three keys
 * back. onCreateView and initView share mIsFirstLoad, so the WebView is configured and the page is
 * loaded only when the layout is freshly inflated, and later passes reuse the kept root. The share
 * dialog is built on the first share tap and kept for reuse.
 */
package com.minobex.jiazhanghui.info;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.mode.News;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.news_detail)
public class NewsDetailFragment extends BaseFragment {

    static final String TAG = "news_detail";

    @ViewById(R.id.news_detail_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.news_detail_webview)
    WebView mWebView;

    @ViewById(R.id.news_detail_progress)
    RelativeLayout mProgressLayout;

    News mNews = new News();
    boolean mIsFirstLoad = true;
    int position;
    Handler mHandler;
    LayoutInflater mInflater;
    Dialog mShareDialog;
    LinearLayout mDialogView;
    String mTitleStr, mContentStr;

    /**
     * Instantiates the generated NewsDetailFragment_ class because the annotation processor
     * injects the views there; the keys written here must match the ones read in initArgs.
     */
    public static void add(int fragmentId, News news, int position) {

        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", fragmentId);
        bundle.putSerializable("news", news);
        bundle.putInt("position", position);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, NewsDetailFragment_.class.getName(), bundle);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
    }

    @Override
    public void initArgs(Bundle b) {
        if (b != null) {
            mFragmentId = b.getInt("fragment_id");
            // The News from the Bundle replaces the empty default created at field initialisation;
            // with a null Bundle that default stays in place.
            mNews = (News) b.getSerializable("news");
            position = b.getInt("position");

        }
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

        // On the first pass the views are not injected yet, so mRootLayout is null and null is
        // returned, which leaves the layout to be inflated by the generated subclass. On later
        // passes the kept root is detached from its old parent so it can be returned and attached
        // again without being rebuilt.
        if (mRootLayout == null) {
            mIsFirstLoad = true;
        } else {
            mIsFirstLoad = false;
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {

        // Runs only for a freshly inflated layout; a reused root already holds the configured
        // WebView and its loaded page.
        if (mIsFirstLoad) {
            mRootLayout.setOnClickListener(null);
            initWebView();
            showProgressBar(mProgressLayout);
            // The progress layout shown just before is hidden by either the chrome client at 100
            // percent or onPageFinished, whichever comes first.
            mWebView.loadUrl(mNews.shareUrl);

            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                }
            }, 300);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.getSettings().setAppCacheMaxSize(10000);
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress can reach 100 before onPageFinished fires, so hiding here as well
                // removes the overlay at the earlier of the two events.
                if (newProgress >= 100) {
                    hideProgressBar(mProgressLayout);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true keeps the
                // navigation inside the fragment instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressBar(mProgressLayout);
                super.onPageFinished(view, url);

            }
        });

    }

    public void share() {
        // The dialog view and dialog are created once; later taps reuse them, and a tap while the
        // dialog is already visible does nothing.
        if (mShareDialog == null) {
            mDialogView = (LinearLayout) mInflater.inflate(R.layout.share_pop, null);
            mShareDialog = buildAlertDialog(mDialogView, CommonUtil.dip2px(20));
        }
        if (!mShareDialog.isShowing()) {
            // Passes the item's image name, title, summary and share URL to CommonUtil, which
            // fills and shows the reused dialog.
            CommonUtil.showShareDialog(0, mDialogView, mShareDialog, mInflater, mNews.imgIdxName, mNews.title,
                    mNews.summary, mNews.shareUrl);
        }
    }

    @Click({R.id.news_detail_back, R.id.news_detail_title_share})
    public void actionClick(View v) {

        switch (v.getId()) {

            case R.id.news_detail_back:

                backAction(mFragmentId);
                break;
            case R.id.news_detail_title_share:
                // Sharing needs a URL; a null or empty shareUrl shows a toast instead of opening
                // the dialog.
                if (!TextUtils.isEmpty(mNews.shareUrl)) {
                    share();
                } else {
                    BaseApplication.showToast("分享url不能为空");
                }
                break;
            default:

                break;
        }

    }

    public void afterLoading() {
        // Clears the base-class loading flag and hides the progress overlay.
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
    }

    @Override
    public void clear() {

    }
}
