/*
 * Shows admission counts for the id mUnId under the name mSchName, paged from the server into a
 * pull-to-refresh list backed by EnterCountDetailAdapter. add packs the container id, that id, the
 * condition text, the name and a QueryEvent into arguments that initArgs reads back. initView sets
 * up the header, adapter and listeners once and schedules the first request.
 * getEnterCountDetailList serves first load, pull-to-refresh and load-more, told apart by
 * mLoadType and kept from overlapping by mIsLoading. Its handler rebuilds or extends
 * mEnterCountDetails, and both success and failure end in afterLoading, which clears the flag and
 * closes the list's loading indicators.
 */
package com.minobex.jiazhanghui.info;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.BaseOnScrollListener;
import com.minobex.jiazhanghui.base.CONSTANT.LoadType;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.QueryEvent;
import com.minobex.jiazhanghui.mode.EnterCount;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.response.EnterCountDetailResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.enter_count_detail)
public class EnterCountDetailFragment extends BaseFragment {
    static final String TAG = "enter_count_detail";
    @ViewById(R.id.enter_count_detail_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.enter_count_detail_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.enter_count_detail_list)
    PullToRefreshListView mPullToRefreshListView;
    @ViewById(R.id.enter_count_detail_title)
    TextView mTitleTxt;
    @ViewById(R.id.enter_count_detail_header_condition)
    TextView mConditions;
    @ViewById(R.id.enter_count_detail_header_layout)
    RelativeLayout mConditionsLayout;
    EnterCountDetailAdapter mEnterCountDetailAdapter;
    BaseOnScrollListener mBaseOnScrollListener;
    LayoutInflater mInflater;
    Handler mHandler;
    /**
     * onCreateView sets this from whether mRootLayout is already bound, and initView does its
     * setup only while it is true.
     */
    boolean mIsFirstLoad = true;
    LoadType mLoadType;

    private QueryEvent mQueryEvent;

    private int mFragmentId; // fragment 所在容器视图的 id
    private int mUnId;
    private String mCondition;
    private String mSchName;
    /**
     * Holds every page loaded since the last first load or refresh; the adapter is handed this
     * same list.
     */
    List<EnterCount> mEnterCountDetails = new ArrayList<EnterCount>();

    public static void add(int fragmentViewId, int unId, String condition, String schName,
            QueryEvent qe) {
        Bundle b = new Bundle();
        b.putInt("fragment_id", fragmentViewId);
        b.putInt("un_id", unId);
        b.putString("condition", condition);
        b.putString("schoolname", schName);
        b.putSerializable("query_event", qe);
        Fragment newFragment = Fragment.instantiate(BaseApplication.mContext,
                EnterCountDetailFragment_.class.getName(), b);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentViewId, newFragment,
                EnterCountDetailFragment.TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created here so it exists before initView posts the delayed first request.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // An already bound root means the view was built before. It is removed from its old
        // parent, whose children are all cleared, so it can be returned again, and mIsFirstLoad
        // false keeps initView from resetting the adapter and reloading.
        mIsFirstLoad = (mRootLayout == null);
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
        if (mIsFirstLoad) {
            mRootLayout.setOnClickListener(null);
            mTitleTxt.setText(mSchName);
            if (!TextUtils.isEmpty(mCondition)) {
                mConditions.setText(mCondition);
                mConditionsLayout.setVisibility(View.VISIBLE);
            }
            mEnterCountDetailAdapter = new EnterCountDetailAdapter();
            mPullToRefreshListView.setAdapter(mEnterCountDetailAdapter);
            mLoadType = LoadType.load_first;
            // The first request is posted 300 ms later rather than sent at once.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getEnterCountDetailList();
                }
            }, 300);

            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                    // Ignored while a request is in flight, so a load-more cannot overlap a first
                    // load or refresh.
                    if (mIsLoading) {
                        return;
                    }
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = LoadType.load_more;
                    getEnterCountDetailList();
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull during a running load is dropped; the running request's afterLoading
                    // still closes the refresh indicator.
                    if (mIsLoading) {
                        return;
                    }
                    mLoadType = LoadType.load_refresh;
                    getEnterCountDetailList();
                }
            });
        }
    }

    private void getEnterCountDetailList() {
        if (!mIsLoading) {

            // Load-more starts after the rows already shown, while first load and refresh restart
            // at 0. With a pageSize of 10, successive loads request start 0, 10 and 20.
            if (mLoadType == LoadType.load_more) {
                start = mEnterCountDetails.size();
            } else {
                start = 0;
                limit = pageSize;
            }
            // Set before the request so a second call returns at once; afterLoading clears it on
            // both success and failure.
            mIsLoading = true;
            BaseListJsonHandler<EnterCountDetailResponse> handler = new BaseListJsonHandler<EnterCountDetailResponse>() {
                @Override
                public void onStart() {
                    // Only the first load shows mProgressLayout; refresh and load-more rely on the
                    // list's own indicators.
                    if (mLoadType == LoadType.load_first) {
                        showProgressBar(mProgressLayout);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        String rawJsonResponse,
                        EnterCountDetailResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    if (CommonUtil.responseSuccess(response)) {
                        if (response.getData() != null) {

                            if (mLoadType == LoadType.load_more) {
                                // The end test compares the rows held before this page is appended
                                // with the server's total. For example, with a total of 25 and 25
                                // rows already held, the list is marked ended. First load and
                                // refresh instead clear the rows and reset the end flag.
                                if (mEnterCountDetails.size() == response.getData().getCount()) {
                                    mBaseOnScrollListener.mIsEnd = true;
                                }
                            } else {
                                mEnterCountDetails.clear();
                                mBaseOnScrollListener.mIsEnd = false;
                            }

                            List<EnterCount> ec = response.getData().getList();
                            if (ec != null) {
                                mEnterCountDetails.addAll(ec);
                            }
                            // The same list object is passed each time, and the notify redraws the
                            // rows just appended.
                            mEnterCountDetailAdapter.setData(mEnterCountDetails);
                        }
                    } else {
                        // A response that is not a success shows the server's message and leaves
                        // the list as it was.
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        String rawJsonData,
                        EnterCountDetailResponse errorResponse) {
                    // A failure leaves mEnterCountDetails unchanged and only resets the loading
                    // state.
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected EnterCountDetailResponse parseResponse(String rawJsonData,
                        boolean isFailure)
                        throws Throwable {
                    // Parses the whole body into EnterCountDetailResponse for both success and
                    // failure replies.
                    return mGson.fromJson(rawJsonData, EnterCountDetailResponse.class);
                }
            };
            // Adds a batch condition and a year condition only for the selections present in
            // mQueryEvent, each as its query name and its code as text. mQueryEvent must have been
            // set through initArgs, or this dereference fails.
            List<Conds> conds = new ArrayList<Conds>();
            if (mQueryEvent.mSelectBatch != null) {
                conds.add(new Conds(mQueryEvent.mSelectBatch.queryName,
                        String.valueOf(mQueryEvent.mSelectBatch.code)));
            }
            if (mQueryEvent.mSelectYear != null) {
                conds.add(new Conds(mQueryEvent.mSelectYear.queryName,
                        String.valueOf(mQueryEvent.mSelectYear.code)));
            }
            HttpManager.getInstance().getEnterCountDetail(BaseApplication.mUserNo, mUnId, start,
                    limit,
                    conds,
                    handler);
        }
    }

    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        // For load-more, the footer shows the no-more-data text once the end is reached and
        // otherwise just stops. After that, onRefreshComplete runs 1000 ms later for every load
        // type, and is skipped if the list view has been cleared by then.
        if ((mLoadType == LoadType.load_more)) {
            if (mBaseOnScrollListener.mIsEnd) {
                mPullToRefreshListView.endLoadMore(BaseApplication
                        .getResString(R.string.common_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();
            }
        }
        if (mPullToRefreshListView != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mPullToRefreshListView != null) {
                        mPullToRefreshListView.onRefreshComplete();
                        LogUtil.d("--onRefreshComplete afterloading");
                    }

                }
            }, 1000);
        }
    }

    @Click({
            R.id.enter_count_detail_title_back, R.id.enter_count_detail_header_condition
    })
    public void actionClick(View view) {
        // The back button leaves with one backAction. Tapping the condition header calls
        // backAction twice on the same container, then opens EnterCountQueryFragment there with
        // the current mQueryEvent.
        switch (view.getId()) {
            case R.id.enter_count_detail_title_back:
                backAction(mFragmentId);
                break;
            case R.id.enter_count_detail_header_condition:
                backAction(mFragmentId);
                backAction(mFragmentId);
                EnterCountQueryFragment.add(mFragmentId, mQueryEvent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void clear() {

    }

    @Override
    public void initArgs(Bundle args) {
        // Keys match those written in add. With null args every field keeps its default, and
        // mQueryEvent stays null.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mUnId = args.getInt("un_id");
            mCondition = args.getString("condition");
            mSchName = args.getString("schoolname");
            mQueryEvent = (QueryEvent) args.getSerializable("query_event");
        }
    }
}
