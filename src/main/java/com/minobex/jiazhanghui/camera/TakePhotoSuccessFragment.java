/*
 * Shows a report web page for one record, with the first uploaded picture of that record above it
 * and a share action. add() stores the container id, sp_id and page URL as arguments, which
 * initArgs reads back. On the first view binding, initView configures the WebView and, after 300
 * ms, loads the page URL and requests the record's picture details; the scroll callback's loadMore
 * only reloads the page. Links followed inside the page are recorded in urlList, and the back key
 * steps back through both the WebView history and that list. Sharing reuses the same URL through
 * one lazily built dialog.
 */
package com.minobex.jiazhanghui.camera;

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

import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.BaseOnScrollListener;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.mode.response.UploadPicDetailResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.takepicture_report)
public class TakePhotoSuccessFragment extends BaseFragment {

    static final String TAG = "takepicture_report";
    BaseOnScrollListener mBaseOnScrollListener;
    Handler mHandler;
    @ViewById(R.id.knowledge_point_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.takepic_report_title_layout)
    RelativeLayout mRootLayout;
    @ViewById(R.id.takepic_img)
    ImageView takepic_img;
    @ViewById(R.id.takepic_report_back)
    ImageView takepic_report_back;
    @ViewById(R.id.knowledge_point_title_share)
    ImageView shareImageView;
    LayoutInflater mInflater;
    LinearLayout mDialogView;
    Dialog mShareDialog;
    boolean mIsFirstLoad = true;
    CONSTANT.LoadType mLoadType;
    String mTitleStr;
    int mSeId;
    List<String> urlList = new ArrayList<>();
    @ViewById(R.id.myWebview)
    WebView mWebView;
    String mShareUrl;
    String mBackUrl;
    String mTrainUrl;
    ArrayList<String> imgUrlStrings;
    int mspId;

    /**
     * The url argument becomes mShareUrl, which serves both as the page loaded in the WebView and
     * as the link that gets shared.
     */
    public static void add(int containerViewId, int spId, String url) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putString("shareurl", url);
        args.putInt("sp_id", spId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, TakePhotoSuccessFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TakePhotoSuccessFragment.TAG);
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
        // A null root marks the first creation; initView uses this flag to skip setup when an
        // existing root is reattached.
        mIsFirstLoad = mRootLayout == null;
        // Reset on every view creation; a successful response replaces it.
        imgUrlStrings = new ArrayList<String>();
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
        // Without this guard, reattaching the kept root would configure the WebView again, add
        // another click listener and send the request twice.
        if (mIsFirstLoad) {
            initWebView();
            // load_first is what makes the request's onStart show the progress layout.
            mLoadType = CONSTANT.LoadType.load_first;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page load and the detail request start together and do not wait for each
                    // other.
                    mWebView.loadUrl(mShareUrl);
                    getuploadpic();
                }
            }, 300);

            // A load_more only reloads the page; the picture details are not requested again.
            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                    mLoadType = CONSTANT.LoadType.load_more;
                    mWebView.loadUrl(mShareUrl);
                }
            });

            shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty URL shows a toast instead of opening the share dialog.
                    if (!TextUtils.isEmpty(mShareUrl)) {
                        share();
                    } else {
                        BaseApplication.showToast("分享url不能为空");
                    }
                }
            });
        }

    }

    private void getuploadpic() {
        mIsLoading = true;
        ResponseHandlerInterface response = new BaseListJsonHandler<UploadPicDetailResponse>() {
            @Override
            public void onStart() {
                // Only the first load shows progress; a load_more keeps the page visible.
                if (mLoadType == CONSTANT.LoadType.load_first) {
                    showProgressBar(mProgressLayout);
                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  UploadPicDetailResponse response) {
                // Runs the base handling before this screen's own handling of the data.
                super.onSuccess(statusCode, headers, rawJsonResponse, response);

                if (CommonUtil.responseSuccess(response)) {

                    if (response.getData() != null) {
                        // Replaces the list with the response's; it may be null.
                        imgUrlStrings = response.getData().imgUrls;
                        // Only the first picture is shown; a record without pictures shows none.
                        if (imgUrlStrings != null && !imgUrlStrings.isEmpty()) {
                            HttpManager.getInstance().loadCommonImage(takepic_img, imgUrlStrings.get(0));
                        }

                    }
                } else {
                    BaseApplication.showToast(response.getErrMsg());
                }
                // Runs on both successful and unsuccessful responses, so progress is always
                // hidden.
                afterLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                  UploadPicDetailResponse errorResponse) {
                // Progress is hidden before the base handler deals with the failure.
                afterLoading();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected UploadPicDetailResponse parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                // Both success and failure bodies are parsed into the same response type with the
                // inherited Gson instance.
                return mGson.fromJson(rawJsonData, UploadPicDetailResponse.class);
            }
        };
        // The request is keyed by the current user number, the fixed value 1 and the record id
        // from the arguments.
        HttpManager.getInstance().UploadPicDetail(BaseApplication.mUserNo, 1, mspId, response);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setSupportZoom(true);
        // JavaScript, DOM storage and the database are turned on so that scripts in the page can
        // run and store data.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport together with overview mode makes the page lay out at its own width and
        // open zoomed out to fit the screen.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDatabaseEnabled(true); // 启用数据库
        mWebView.getSettings().setDomStorageEnabled(true); // 启用DOM存储

        mWebView.getSettings().setAppCacheEnabled(true);
        // The WebView application cache is capped at 10000 bytes.
        mWebView.getSettings().setAppCacheMaxSize(10000);
        // Both overrides only call super, so progress and alerts get the default WebView
        // behaviour.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("--shouldOverrideUrlLoading::" + url);
                // Every followed link is recorded and loaded once: returning true keeps the
                // WebView from loading it again.
                urlList.add(url);
                mWebView.loadUrl(url);
                return true;
            }
        });
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On back key down with WebView history, the WebView goes back a page and the
                // last recorded URL is dropped. For example, [A, B, C] becomes [A, B].
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            if (urlList.size() > 0) {
                                urlList.remove(urlList.get(urlList.size() - 1));
                            }
                            return true;
                        }
                    }
                }
                // Returning false lets the host handle back when there is no history.
                return false;
            }
        });
    }


    @Click({R.id.takepic_report_back})
    public void action(View view) {
        switch (view.getId()) {
            case R.id.takepic_report_back:
                backAction(mFragmentId);
                break;

            default:
                break;
        }
    }

    public void share() {
        // No image is passed to the share dialog, only text and the URL.
        String mShareImg = null;
        // The dialog and its view are built on the first share and reused later, with a 20 dp
        // value passed to the builder.
        if (mShareDialog == null) {
            mDialogView = (LinearLayout) mInflater.inflate(R.layout.share_pop, null);
            mShareDialog = buildAlertDialog(mDialogView, CommonUtil.dip2px(20));
        }

        // A tap while the dialog is already showing does nothing; otherwise it opens with the
        // fixed title and description texts and mShareUrl.
        if (!mShareDialog.isShowing()) {
            CommonUtil.showShareDialog(0, mDialogView, mShareDialog, mInflater, mShareImg, "[知识点掌握报告]:" + "点击下面的链接", "分享给你的小伙伴吧！", mShareUrl);
        }
    }


    /**
     * Runs after every response, whatever the load type, and hides the progress layout.
     */
    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        if (mLoadType == CONSTANT.LoadType.load_more) {
            boolean isLastPage = mBaseOnScrollListener.mIsEnd;
        }
    }

    /**
     * Both event types are received, but neither branch acts on them.
     */
    public void onEventMainThread(Object object) {
        if (object instanceof UploadAvatarEvent) {
        } else if (object instanceof UpdateLoginStatusEvent) {
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the bus drops this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void clear() {
    }

    @Override
    public void initArgs(Bundle args) {
        // With null arguments the fields keep their defaults: no fragment id and a null URL, so
        // sharing shows the empty-URL toast.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mShareUrl = args.getString("shareurl");
            mspId = args.getInt("sp_id");
        }
    }
}
