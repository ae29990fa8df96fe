/*
 * Shows a paged list of enrollment score results, filtered by a QueryEvent chosen on an earlier
 * screen, with pull-to-refresh and scroll-to-load-more. The static add method packs the container
 * id, a condition label and the QueryEvent into arguments, which initArgs reads back into fields.
 * On the first view creation initView wires the adapter and list listeners and schedules the first
 * fetch. getEnterScoreList turns the QueryEvent into filter conditions and requests one page, and
 * mLoadType decides whether results replace or extend mEnterScores. The mIsLoading flag blocks
 * overlapping requests until afterLoading clears it.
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
import com.minobex.jiazhanghui.mode.EnterScore;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.response.EnterScoreListResponse;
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
 * 成绩录取结果
 */
@EFragment(R.layout.enter_score)
public class EnterScoreFragment extends BaseFragment {
    /**
     * Instantiates the generated EnterScoreFragment_ subclass so annotation-driven view injection
     * runs, and adds it to the current activity under TAG; mCurrentActivity must be a BaseActivity
     * or the cast throws.
     */
    public static void add(int containerViewId, String condition, QueryEvent queryEvent) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", containerViewId);
        bundle.putString("condition", condition);
        bundle.putSerializable("query_event", queryEvent);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
                EnterScoreFragment_.class.getName(), bundle);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    /**
     * Tag under which add registers the fragment with the activity.
     */
    static final String TAG = "enter_score";

    @ViewById(R.id.enter_score_root)
    RelativeLayout mRootLayout;

    @ViewById(R.id.enter_score_title)
    TextView mTitleTxt;

    @ViewById(R.id.enter_score_header_layout)
    RelativeLayout mConditionsLayout;

    @ViewById(R.id.enter_score_header_condition)
    TextView mConditions;

    @ViewById(R.id.enter_score_progress)
    RelativeLayout mProgressLayout;

    @ViewById(R.id.enter_score_empty_view)
    RelativeLayout mEmptyLayout;

    @ViewById(R.id.list_empty_view_empty_txt)
    TextView mEmptyTxt;

    @ViewById(R.id.enter_score_list)
    PullToRefreshListView mPullToRefreshListView;

    LayoutInflater mInflater;

    Handler mHandler;

    /**
     * True only for the first view creation, and initView does all its setup only in that case.
     */
    boolean mIsFirstLoad = true;

    /**
     * Kind of fetch in progress; the response callbacks and afterLoading read it, so it must be
     * set before each getEnterScoreList call.
     */
    CONSTANT.LoadType mLoadType;

    EnterScoreAdapter mEnterScoreAdapter;

    /**
     * Accumulated rows handed to the adapter; first load and refresh replace them, load-more
     * appends.
     */
    List<EnterScore> mEnterScores = new ArrayList<EnterScore>();

    BaseOnScrollListener mBaseOnScrollListener;

    private String mCondition;

    private int mFragmentId;

    /**
     * Filter selections from the query screen; getEnterScoreList dereferences it, so the
     * query_event argument must be present.
     */
    QueryEvent mQueryEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before the view exists because initView posts the first fetch through it.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // mRootLayout is null until views are injected, so null marks the first creation; on later
        // calls the earlier layout is kept and returned instead of being rebuilt.
        mIsFirstLoad = mRootLayout == null;
        // A view can have only one parent, so the kept layout is detached from its old parent
        // before being returned for reattachment.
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
            // Setting even a null click listener makes the root clickable, so touches are consumed
            // here rather than reaching views behind this fragment.
            mRootLayout.setOnClickListener(null);
            // The condition header shows only when a non-empty condition label was passed in.
            if (!TextUtils.isEmpty(mCondition)) {
                mConditions.setText(mCondition);
                mConditionsLayout.setVisibility(View.VISIBLE);
            }

            mEnterScoreAdapter = new EnterScoreAdapter();
            mPullToRefreshListView.setAdapter(mEnterScoreAdapter);
            mEnterScoreAdapter.setAdatperCallBack(new EnterScoreAdapter.AdapterCallBack() {
                @Override
                public void onAvatorClick(int position, int count) {

                }

                @Override
                public void onActionClick(EnterScore enterScore, int position, TextView actionTxt) {

                }
            });

            // Marked as first load so the response handler shows the full-screen progress layout.
            mLoadType = CONSTANT.LoadType.load_first;
            // The first fetch runs on the main thread 300 ms later, after initView has returned.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getEnterScoreList();
                }
            }, 300);

            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                    // Ignored while a request is in flight, so scrolling cannot stack page
                    // requests.
                    if (mIsLoading) {
                        return;
                    }
                    // Shows the list's load-more footer before the request starts.
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getEnterScoreList();
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (mIsLoading) {
                        return;
                    }
                    // Pull refresh refetches from the first row; the response clears existing
                    // rows.
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getEnterScoreList();
                }
            });
        }
    }


    private void getEnterScoreList() {
        // Hands the current list to the adapter before deciding whether a request is sent.
        mEnterScoreAdapter.setData(mEnterScores);
        // A call made while loading does nothing, so a refresh during a load-more is dropped
        // rather than queued.
        if (!mIsLoading) {
            if (mLoadType == CONSTANT.LoadType.load_more) {
                // Load-more starts after the rows already shown, and first load or refresh resets
                // it to 0. With a page size of 10, requests start at 0, then 10, then 20.
                start = mEnterScores.size();
            } else {
                start = 0;
                // Only first load and refresh reset limit; load-more reuses the last value.
                limit = pageSize;
            }
            mIsLoading = true;

            ResponseHandlerInterface response = new BaseListJsonHandler<EnterScoreListResponse>() {
                @Override
                public void onStart() {
                    // Only the first load uses the progress layout; refresh and load-more rely on
                    // the list's own header and footer.
                    if (mLoadType == CONSTANT.LoadType.load_first) {
                        showProgressBar(mProgressLayout);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String rawJsonResponse,
                                      EnterScoreListResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse,
                            response);
                    if (CommonUtil.responseSuccess(response)) {
                        if (response.getData() != null) {
                            if (mLoadType == CONSTANT.LoadType.load_more) {
                                // The check runs before appending, so the end is found one request
                                // late: with count 25 and pages of 10, loads give 10, 20, then 25
                                // rows, and only the next load-more sees 25 == 25, sets mIsEnd and
                                // gets no new rows.
                                if (mEnterScores.size() == response.getData().getCount()) {
                                    mBaseOnScrollListener.mIsEnd = true;
                                }
                            } else {
                                // First load and refresh replace the rows and allow load-more
                                // again.
                                mEnterScores.clear();
                                mBaseOnScrollListener.mIsEnd = false;
                            }
                            List<EnterScore> list = response.getData().getList();
                            if (list != null) {
                                mEnterScores.addAll(list);
                            }
                            // The empty view shows whenever the list ends up with no rows,
                            // including after a refresh that returns none.
                            if (mEnterScores.size() > 0) {
                                mEmptyLayout.setVisibility(View.GONE);
                            } else {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                                mEmptyTxt.setText(R.string.null_query_message);
                            }

                            mEnterScoreAdapter.setData(mEnterScores);
                        }
                    } else {
                        // A response that parses but reports failure shows its error message and
                        // leaves the rows unchanged.
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, String rawJsonData,
                                      EnterScoreListResponse errorResponse) {
                    // The loading state is cleared before the base failure handling, so later
                    // requests are not blocked.
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData,
                            errorResponse);
                }

                @Override
                protected EnterScoreListResponse parseResponse(String rawJsonData,
                                                               boolean isFailure) throws Throwable {
                    // Parses the raw JSON with Gson for both success and failure responses.
                    return mGson.fromJson(rawJsonData,
                            EnterScoreListResponse.class);

                }
            };
            // Conditions are added only for the filters that were selected, in province, student
            // type, batch and year order, each pairing the filter's query name with its code as
            // text; with none selected the list is empty.
            List<Conds> conds = new ArrayList<Conds>();
            if (mQueryEvent.mSelectProvince != null) {
                conds.add(new Conds(mQueryEvent.mSelectProvince.queryName, String.valueOf(mQueryEvent.mSelectProvince.code)));
            }
            if (mQueryEvent.mSelectStudentType != null) {
                conds.add(new Conds(mQueryEvent.mSelectStudentType.queryName, String.valueOf(mQueryEvent.mSelectStudentType.code)));
            }
            if (mQueryEvent.mSelectBatch != null) {
                conds.add(new Conds(mQueryEvent.mSelectBatch.queryName, String.valueOf(mQueryEvent.mSelectBatch.code)));
            }
            if (mQueryEvent.mSelectYear != null) {
                conds.add(new Conds(mQueryEvent.mSelectYear.queryName, String.valueOf(mQueryEvent.mSelectYear.code)));
            }
            // Requests one page starting at row start with at most limit rows.
            HttpManager.getInstance().getEnterScoreList(BaseApplication.mUserNo, start, limit,
                    null, conds, response);

        }
    }

    /**
     * Ends any load: clears the flag, hides the progress layout, and for load-more either shows
     * the no-more-data footer or stops the footer spinner.
     */
    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        if (mLoadType == CONSTANT.LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();
            }
        }
        if (mPullToRefreshListView != null) {
            // The pull-refresh header is completed after one second for every load type, not only
            // refresh.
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


    @Click({R.id.enter_score_title_back, R.id.enter_score_header_condition})
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.enter_score_title_back:
                // Closes this fragment from the container it was added to.
                backAction(mFragmentId);
                break;
            case R.id.enter_score_header_condition:
                // Closes this fragment, then opens the query screen in the same container with the
                // same QueryEvent so the filters can be edited.
                backAction(mFragmentId);
                EnterScoreQueryFragment.add(mFragmentId, mQueryEvent);
                break;
            default:
                break;
        }
    }


    /**
     * Overrides the base hook with nothing to release.
     */
    @Override
    public void clear() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initArgs(Bundle args) {
        // With null arguments the fields keep their defaults, leaving mQueryEvent null.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mCondition = args.getString("condition");
            mQueryEvent = (QueryEvent) args.getSerializable("query_event");
        }
    }
}
