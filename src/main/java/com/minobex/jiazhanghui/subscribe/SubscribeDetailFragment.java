/*
 * Shows the details of one subscription service and leads either to buying it or, for state 3, to
 * the screen that uses it. add packs the container id, service id, state, code and name into
 * arguments, and initArgs reads them back. On the first view build, initView schedules
 * getSubscribeDetail 100 ms later on mHandler. The request shows mProgress and on success stores
 * the returned Subscribe in mSubScribe and calls setView; afterLoading clears mIsLoading and hides
 * the progress on both success and failure. The state passed to add decides what the buy button
 * does, while mSubScribe.state only changes its text.
 */
package com.minobex.jiazhanghui.subscribe;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.camera.TakePhotoListFragment;
import com.minobex.jiazhanghui.camera.TextParser;
import com.minobex.jiazhanghui.login.LoginActivity;
import com.minobex.jiazhanghui.mode.Subscribe;
import com.minobex.jiazhanghui.mode.response.SubscribeDetailResponse;
import com.minobex.jiazhanghui.profile.BindStudentFragment;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.subscribe_detail)
public class SubscribeDetailFragment extends BaseFragment {
    private static final String TAG = "subscribe_detail";

    /**
     * Needs BaseApplication.mCurrentActivity to be a BaseActivity. code picks the target screen in
     * actionClick, and name is handed on to some of those screens.
     */
    public static void add(int containerViewId, int seId, int state, String code, String name) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putInt("se_id", seId);
        args.putInt("se_state", state);
        args.putString("se_code", code);
        args.putString("se_name", name);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, SubscribeDetailFragment_.class
                .getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    private int mFragmentId;
    private int mSeId;
    @ViewById(R.id.subscribe_detail_layout)
    RelativeLayout mRootLayout;
    Handler mHandler;

    @ViewById(R.id.subscribe_detail_title)
    TextView mTitle;

    @ViewById(R.id.subscribe_detail_info)
    TextView mSummary;

    @ViewById(R.id.subscribe_detail_price)
    TextView mPrice;

    @ViewById(R.id.subscribe_detail_describe)
    WebView mDescribe;
    @ViewById(R.id.subscribe_detail_progress)
    RelativeLayout mProgress;
    @ViewById(R.id.subscribe_detail_buy)
    TextView mBuyTxt;

    int state;
    String code;
    String name;
    private Subscribe mSubScribe;
    boolean mIsFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs on the main thread, so work posted to it runs where
        // views may be touched.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mRootLayout is null only before the first inflation. Afterwards the kept root is
        // detached from its old parent and returned, so content that is already loaded survives
        // view recreation.
        mIsFirstLoad = (mRootLayout == null);
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        // Runs on every view build, not only the first, because it depends only on the argument
        // state. For state 3 the price row is hidden and the button is relabelled for viewing.
        if (state == 3) {
            mPrice.setVisibility(View.GONE);
            mBuyTxt.setText("立即查看");
            mBuyTxt.setBackgroundResource(R.drawable.blue_bg_corner_view);
        }
        if (mIsFirstLoad) {
            mRootLayout.setOnClickListener(null);
            // Only a fresh view starts the request, 100 ms after the views are bound; a reused
            // root keeps the content already loaded.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSubscribeDetail();
                }
            }, 100);
        }
    }

    private void setView() {
        // Both branches fill the title, summary and HTML detail; only states other than 3 also
        // build the styled price and may relabel the button. With mSubScribe null nothing changes.
        if (state == 3 && mSubScribe != null) {
            mTitle.setText(mSubScribe.name);
            mSummary.setText(mSubScribe.summary);
            mDescribe.loadData(mSubScribe.detail, "text/html; charset=UTF-8", null);
        } else if (mSubScribe != null) {
            mTitle.setText(mSubScribe.name);
            mSummary.setText(mSubScribe.summary);
            mDescribe.loadData(mSubScribe.detail, "text/html; charset=UTF-8", null);
            TextParser textParser = new TextParser();
            // Each segment gets its own size and color. For price 30 and unit "月" the text reads
            // "价格：30元/月", with 30 at 18 dp in red and the rest at 16 dp in gray.
            textParser.append("价格：", CommonUtil.dip2px(16), BaseApplication.getResColor(R.color.text_color_gray));
            textParser.append(mSubScribe.price + "", CommonUtil.dip2px(18), BaseApplication.getResColor(R.color.red_price));
            textParser.append("元/" + mSubScribe.unit, CommonUtil.dip2px(16), BaseApplication.getResColor(R.color.text_color_gray));
            textParser.parse(mPrice);
            // A server-side state of 1 only relabels the button to continue ordering; the click
            // still opens BuyFragment because the argument state decides.
            if (mSubScribe.state == 1) {
                mBuyTxt.setText("继续订购");
            }
        }
    }

    private void getSubscribeDetail() {
        // mIsLoading drops a new request while one is still running; afterLoading resets it.
        if (!mIsLoading) {
            mIsLoading = true;
            ResponseHandlerInterface responseHandler = new BaseListJsonHandler<SubscribeDetailResponse>() {
                @Override
                public void onStart() {
                    showProgressBar(mProgress);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SubscribeDetailResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    // A response that fails the success check shows its error message, and a
                    // successful one without data leaves the screen unchanged. In both cases
                    // afterLoading then ends the loading state.
                    if (CommonUtil.responseSuccess(response)) {
                        if (response.getData() != null) {
                            mSubScribe = response.getData();
                            LogUtil.d("zzzzz" + mSubScribe.remindTimes);
                            setView();
                        }
                    } else {
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SubscribeDetailResponse errorResponse) {
                    // Clears the loading state so a later call can issue the request again.
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected SubscribeDetailResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Parses the raw body into SubscribeDetailResponse with mGson; a parse error
                    // propagates as the thrown Throwable.
                    return mGson.fromJson(rawJsonData, SubscribeDetailResponse.class);
                }
            };
            HttpManager.getInstance().getSubscribeDetail(BaseApplication.mUserNo, mSeId, responseHandler);
        }

    }

    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgress);
    }

    @Click({R.id.subscribe_detail_title_back, R.id.subscribe_detail_buy})
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.subscribe_detail_title_back:
                backAction(mFragmentId);
                break;
            case R.id.subscribe_detail_buy:
                // Both kinds of purchase action need a login; otherwise the login screen opens.
                if (BaseApplication.checkLogin()) {
                    if (state == 3) {
                        // State 3 services need a bound student with a non-empty student number.
                        // Without one the user gets a message and is sent to bind a student.
                        if (BaseApplication.mCurrentBindInfo == null || TextUtils.isEmpty(BaseApplication.mCurrentBindInfo.stuNo)) {
                            BaseApplication.showToast(R.string.bind_error_not_null);
                            BindStudentFragment.add(mFragmentId);
                        } else {
                            // Each code is checked separately and opens its own list screen; a
                            // code that matches none of them does nothing.
                            if ("kstz".equals(code)) {
                                ExamListFragment.add(mFragmentId, name, mSeId);
                            }
                            if ("kscj".equals(code)) {
                                ExamScoreFragment1.add(mFragmentId, name, mSeId);
                            }
                            if ("pjsc".equals(code)) {
                                TakePhotoListFragment.add(mFragmentId, false);
                            }
                            if ("zyxcs".equals(code)) {
                                HomeworkTestListFragment.add(mFragmentId, mSeId);
                            }
                            if ("zsdfx".equals(code)) {
                                KnowledgePointListFragment.add(mFragmentId, mSeId);
                            }
                        }
                    } else if (mSubScribe != null) {
                        BuyFragment.add(mFragmentId, mSubScribe);
                    }
                } else {
                    LoginActivity.show();
                }
                break;

        }
    }

    @Override
    public void clear() {
        // donothing
    }

    @Override
    public void initArgs(Bundle args) {
        // Absent keys give 0 for ints and null for strings, so a missing se_state behaves like
        // state 0.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mSeId = args.getInt("se_id");
            state = args.getInt("se_state");
            code = args.getString("se_code");
            name = args.getString("se_name");
        }
    }
}
