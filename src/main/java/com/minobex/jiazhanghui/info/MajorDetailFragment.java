/*
 * Shows a block of HTML in a full-screen WebView, with a back button. The static add method packs
 * the container id and the HTML into the arguments, and initArgs reads them back into fields.
 * onCreateView and initView work as a pair: the WebView is set up and loaded only the first time,
 * and a rebuilt view reuses the layout already bound. A progress overlay covers the page until the
 * WebView reports that loading is complete. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.minobex.jiazhanghui.info;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 专业详情
 */
@EFragment(R.layout.major_detail)
public class MajorDetailFragment extends BaseFragment {

    static final String TAG = "major_detail";

    @ViewById(R.id.major_detail_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.major_detail_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.major_detail_content)
    WebView mContent;
    Handler mHandler;
    LayoutInflater mInflater;
    private int mFragmentId;
    private String mContentStr;
    boolean mIsFirstLoad = true;

    /**
     * Stores the container id and HTML under the keys that initArgs reads. It instantiates the
     * generated MajorDetailFragment_ so that the annotated views and clicks get bound. The current
     * activity must be a BaseActivity or the cast throws.
     */
    public static void add(int containerViewId, String content) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", containerViewId);
        bundle.putString("content", content);

        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, MajorDetailFragment_.class.getName(), bundle);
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
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // The first time the view is created, mRootLayout is still null and this returns null.
        // Later, the view bound before is detached from its old parent, because a view can have
        // only one parent, and returned again. mIsFirstLoad then tells initView not to reload.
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

    @Click(R.id.major_detail_title_back)
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.major_detail_title_back:
                // Passes the container id that came in through the arguments, so the back action
                // is tied to the container this fragment was added to.
                backAction(mFragmentId);
                break;
            default:
                break;
        }
    }

    @AfterViews
    public void initView() {
        if (mIsFirstLoad) {
            // Clearing the listener keeps the root view from handling clicks itself.
            mRootLayout.setOnClickListener(null);
            initWebView();
            // With a null base URL the string is rendered directly as UTF-8 HTML, so nothing is
            // fetched for the first page.
            mContent.loadDataWithBaseURL(null, mContentStr, "text/html", "UTF-8", null);
        }
    }

    private void initWebView() {
        mContent.getSettings().setSupportZoom(true);
        mContent.getSettings().setJavaScriptEnabled(true);
        // 允许访问 content:// 资源
        mContent.getSettings().setAllowContentAccess(true);
        mContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 启用内置缩放装置
        mContent.getSettings().setBuiltInZoomControls(true);
        // 自动加载图片
        mContent.getSettings().setLoadsImagesAutomatically(true);
        // 允许文件访问
        mContent.getSettings().setAllowFileAccess(true);
        // 关闭 WebView 自带的压缩功能
        mContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 滚动条覆盖在内容之上
        mContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 自适应分辨率
        mContent.getSettings().setLoadWithOverviewMode(true);
        // 自适应屏幕
        mContent.getSettings().setUseWideViewPort(true);
        // 启用数据库
        mContent.getSettings().setDatabaseEnabled(true);
        // 启用localStorage
        mContent.getSettings().setDomStorageEnabled(true);
        // 启用appCache
        mContent.getSettings().setAppCacheEnabled(true);
        // 设置缓存的最大值
        mContent.getSettings().setAppCacheMaxSize(10000);
        // Progress arrives in steps, for example 30, 70, 100. The overlay stays until a value of
        // 100 or more arrives.
        mContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100) {
                    hideProgressBar(mProgressLayout);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        mContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the overlay a second time when the page finishes, so it goes away even if
                // no progress callback reached 100.
                hideProgressBar(mProgressLayout);
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * An empty subscriber method for the instance registered in onCreate.
     */
    public void onEventMainThread(Object eventBean) {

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
    public void initArgs(Bundle bundle) {
        // With a null bundle the fields keep their defaults, 0 and null.
        if (bundle != null) {
            mFragmentId = bundle.getInt("fragment_id");
            mContentStr = bundle.getString("content");
        }
    }

}
