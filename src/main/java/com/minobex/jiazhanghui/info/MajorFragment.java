/*
 * Shows a paged, pull-to-refresh list of majors, filtered by the selections in a QueryEvent. The
 * static add method passes the container id, a condition label and the QueryEvent in as arguments,
 * and initArgs restores them. initView runs its setup once: it binds the adapter, schedules the
 * first fetch, and wires up the load-more scroll listener and the pull-to-refresh listener. Every
 * fetch goes through getMajorList, and the mLoadType set just before each call decides whether the
 * results replace mMajors or are appended to it. afterLoading always closes a fetch: it clears
 * mIsLoading and winds down whichever loading indicator is showing.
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
import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.BaseOnScrollListener;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.QueryEvent;
import com.minobex.jiazhanghui.mode.Major;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.response.MajorListResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 专业列表
 */
@EFragment(R.layout.major)
public class MajorFragment extends BaseFragment {

    static final String TAG = "major";

    @ViewById(R.id.major_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.major_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.major_title)
    TextView mTitleTxt;

    @ViewById(R.id.major_list)
    PullToRefreshListView mPullToRefreshListView;
    @ViewById(R.id.major_empty_view)
    RelativeLayout mEmptyLayout;
    @ViewById(R.id.list_empty_view_empty_txt)
    TextView mEmptyTxt;

    @ViewById(R.id.major_header_layout)
    RelativeLayout mConditionsLayout;
    @ViewById(R.id.major_header_condition)
    TextView mConditions;

    MajorAdapter mMajorAdapter;
    List<Major> mMajors = new ArrayList<Major>();
    Handler mHandler;
    LayoutInflater mInflater;
    /**
     * Decides how the next response is used: load_first and load_refresh replace the list, and
     * load_more appends to it. It must be set before getMajorList is called.
     */
    CONSTANT.LoadType mLoadType;

    private int mFragmentId;
    private String mCondition;
    private QueryEvent mQueryEvent;
    boolean mIsFirstLoad = true;
    BaseOnScrollListener mBaseOnScrollListener;

    /**
     * Puts the label and the QueryEvent in the arguments. The QueryEvent is stored as a
     * Serializable, so it has to serialize cleanly. The current activity must be a BaseActivity.
     */
    public static void add(int containerViewId, String condition, QueryEvent queryEvent) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", containerViewId);
        bundle.putString("condition", condition);
        bundle.putSerializable("query_event", queryEvent);

        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, MajorFragment_.class.getName(), bundle);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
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
        // When the view is rebuilt, the bound root is detached from its old parent and reused.
        // mIsFirstLoad being false then keeps initView from binding a second adapter or running
        // another first fetch.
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

    @AfterViews
    public void initView() {
        if (mIsFirstLoad) {
            mRootLayout.setOnClickListener(null);
            if (!TextUtils.isEmpty(mCondition)) {
                mConditions.setText(mCondition);
            }
            mConditionsLayout.setVisibility(View.VISIBLE);
            //初始化adapter
            mMajorAdapter = new MajorAdapter();
            mPullToRefreshListView.setAdapter(mMajorAdapter);
            mMajorAdapter.setAdatperCallBack(new MajorAdapter.AdapterCallBack() {
                @Override
                public void onActionClick(Major major, int position, TextView statusTxt) {

                }

                @Override
                public void onAvatorClick(int majorId, int position) {
                    // Looks up the detail HTML by position in mMajors, so positions from the
                    // adapter must match indexes in that list.
                    MajorDetailFragment.add(mFragmentId, mMajors.get(position).detail);
                }
            });

            mLoadType = CONSTANT.LoadType.load_first;
            // The first fetch is delayed by 300 ms instead of starting during view setup.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getMajorList();
                }
            }, 300);

            //滑动监听
            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                    // Skips the call while a fetch is still running, so scrolling does not change
                    // mLoadType in the middle of a request.
                    if (mIsLoading) {
                        return;
                    }
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getMajorList();
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            initHeaderView();
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (mIsLoading) {
                        return;
                    }
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getMajorList();
                }
            });
        }
    }

    /**
     * 初始化headerView
     */
    public void initHeaderView() {
        mPullToRefreshListView.getRefreshableView().addHeaderView(mInflater.inflate(R.layout.major_header, null));
    }

    private void getMajorList() {
        // A second guard, because the delayed first fetch and both listeners all reach this
        // method.
        if (mIsLoading) {
            return;
        }

        if (mLoadType == CONSTANT.LoadType.load_more) {
            // load_more continues from the number of items already held. For example, with 20
            // majors loaded, start becomes 20. A first load or a refresh starts again at 0 with
            // one page of pageSize.
            start = mMajors.size();
        } else {
            start = 0;
            limit = pageSize;
        }

        mIsLoading = true;
        ResponseHandlerInterface response = new BaseFragment.BaseListJsonHandler<MajorListResponse>() {
            @Override
            public void onStart() {
                // A full-screen progress overlay appears only for the first load. Refresh and
                // load-more have their own indicators in the list.
                if (mLoadType == CONSTANT.LoadType.load_first) {
                    showProgressBar(mProgressLayout);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MajorListResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {
                    if (response.getData() != null) {
                        if (mLoadType == CONSTANT.LoadType.load_more) {
                            // This size is checked before the new page is appended. With a total
                            // count of 45 and 45 already held, the list is marked as ended; with
                            // 30 held it is not.
                            if (mMajors.size() == response.getData().getCount()) {
                                mBaseOnScrollListener.mIsEnd = true;
                            }
                        } else {
                            // A first load or a refresh discards the old items and clears the end
                            // flag, so paging can start again.
                            mMajors.clear();
                            mBaseOnScrollListener.mIsEnd = false;
                        }

                        List<Major> majors = response.getData().getList();
                        if (majors != null) {
                            mMajors.addAll(majors);
                        }

                        if (mMajors.size() > 0) {
                            mEmptyLayout.setVisibility(View.GONE);
                        } else {
                            // An empty result shows the "no results" view instead of a blank list.
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            mEmptyTxt.setText(R.string.null_query_message);
                        }

                        mMajorAdapter.setData(mMajors);
                    }
                } else {
                    // A response that did not succeed shows its error message and leaves the list
                    // as it was.
                    BaseApplication.showToast(response.getErrMsg());
                }
                afterLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MajorListResponse errorResponse) {
                // Resets the loading state before the base handler deals with the failure, so a
                // failed request does not keep mIsLoading set.
                afterLoading();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected MajorListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, MajorListResponse.class);
            }
        };
        List<Conds> conds = new ArrayList<>();
        // Each selected filter becomes a name and code pair. Filters that were not selected are
        // left out of the request.
        if (mQueryEvent.mSelectMajorType != null){
            conds.add(new Conds(mQueryEvent.mSelectMajorType.queryName, String.valueOf(mQueryEvent.mSelectMajorType.code)));
        }
        if (mQueryEvent.mSelectProperty != null){
            conds.add(new Conds(mQueryEvent.mSelectProperty.queryName, String.valueOf(mQueryEvent.mSelectProperty.code)));
        }

        // The third argument is passed as null.
        HttpManager.getInstance().getMajorList(BaseApplication.mUserNo,start, limit, null, conds, response);
    }

    public void afterLoading() {
        // Clearing the flag lets the listeners start the next fetch.
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        if (mLoadType == CONSTANT.LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                // When the end flag is set, the footer shows the "no more data" text instead of
                // simply stopping.
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();
            }
        }
        if (mPullToRefreshListView != null) {
            // The pull-to-refresh header is closed after a 1 s delay. The inner null check covers
            // the case where the view has gone during the wait.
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

    @Click({R.id.major_title_back, R.id.major_header_condition})
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.major_title_back:
                backAction(mFragmentId);
                break;
            case R.id.major_header_condition:
                // Closes this list first, then opens the query screen with the same QueryEvent, so
                // the current selections are carried over there.
                backAction(mFragmentId);
                MajorQueryFragment.add(mFragmentId, mQueryEvent);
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
    public void initArgs(Bundle bundle) {
        // With a null bundle mQueryEvent stays null, and getMajorList reads it for every request.
        if (bundle != null) {
            mFragmentId = bundle.getInt("fragment_id");
            mCondition = bundle.getString("condition");
            mQueryEvent = (QueryEvent) bundle.getSerializable("query_event");
        }
    }

}
