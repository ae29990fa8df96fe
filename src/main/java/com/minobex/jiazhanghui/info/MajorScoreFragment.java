/*
 * Shows a paged list of major score records for the query carried in a QueryEvent, with
 * pull-to-refresh and scroll-to-load-more. add() packs the container id, the condition text and
 * the query into a Bundle, and initArgs reads them back under the same keys. On the first view
 * build, initView wires the adapter and listeners and posts the first load 300 ms later.
 * getMajorScoreList turns the query selections into three condition lists and sends the request;
 * its handler merges rows into mMajorScores, and afterLoading resets the loading state and list
 * footer. mLoadType is shared by every load path and decides whether start resets to 0 or
 * continues from the list size, and whether results replace or append.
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
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.QueryEvent;
import com.minobex.jiazhanghui.mode.MajorScore;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.response.MajorScoreListResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.major_score)
public class MajorScoreFragment extends BaseFragment {
    /**
     * Tag under which the fragment is added to the activity.
     */
    static final String TAG = "major_score";
    @ViewById(R.id.major_score_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.major_score_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.major_score_title)
    TextView mTitleTxt;
    @ViewById(R.id.major_score_header_layout)
    RelativeLayout mConditionsLayout;
    @ViewById(R.id.major_score_header_condition)
    TextView mConditions;
    @ViewById(R.id.major_score_list)
    PullToRefreshListView mPullToRefreshListView;
    @ViewById(R.id.major_score_empty_view)
    RelativeLayout mEmptyLayout;
    @ViewById(R.id.list_empty_view_empty_txt)
    TextView mEmptyTxt;


    /**
     * Set from the arguments in initArgs; mQueryEvent is dereferenced by every load, so it must be
     * present in the bundle.
     */
    private int mFragmentId;
    private String mCondition;
    private QueryEvent mQueryEvent;

    /**
     * True when the root view has not been built yet; it gates initView so the adapter and
     * listeners are wired only once.
     */
    boolean mIsFirstLoad = true;
    Handler mHandler;
    /**
     * Mode of the current request, read later by the handler callbacks and afterLoading, so it
     * must be assigned before getMajorScoreList is called.
     */
    CONSTANT.LoadType mLoadType;
    LayoutInflater mInflater;
    MajorScoreAdapter mMajorScoreAdapter;
    BaseOnScrollListener mBaseOnScrollListener;
    /**
     * Rows accumulated across pages; load_more appends to it, while the other modes clear it
     * first, and its size is the next load_more offset.
     */
    List<MajorScore> mMajorScores = new ArrayList<MajorScore>();


    /**
     * The argument keys fragment_id, condition and search_str must match those read in initArgs.
     * Instantiating the generated MajorScoreFragment_ lets the annotations be processed, and the
     * current activity must be a BaseActivity for the cast to hold.
     */
    public static void add(int fragmentId, String condition, QueryEvent queryEvent) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", fragmentId);
        bundle.putString("condition", condition);
        bundle.putSerializable("search_str", queryEvent);
        Fragment majorScoreFragment = Fragment.instantiate(BaseApplication.mContext, MajorScoreFragment_.class.getName(), bundle);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, majorScoreFragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created here so it exists before initView posts the delayed first load.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A non-null root means the view was built before, for example when coming back to this
        // fragment, so initView keeps the existing data and listeners.
        if (mRootLayout != null) {
            mIsFirstLoad = false;
        } else {
            mIsFirstLoad = true;
        }

        // reuse the already inflated root: detach it from its old parent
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
            // Setting any click listener, even null, makes the root clickable, so touches stop at
            // this fragment instead of reaching views beneath it.
            mRootLayout.setOnClickListener(null);
            // The condition header is shown only for non-empty text; otherwise it keeps its layout
            // visibility.
            if (!TextUtils.isEmpty(mCondition)) {
                mConditions.setText(mCondition);
                mConditionsLayout.setVisibility(View.VISIBLE);
            }
            mMajorScoreAdapter = new MajorScoreAdapter();
            mPullToRefreshListView.setAdapter(mMajorScoreAdapter);
            mLoadType = CONSTANT.LoadType.load_first;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMajorScoreList();
                }
            }, 300);
            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                    // Skips the scroll trigger while a request is in flight; getMajorScoreList
                    // checks the same flag.
                    if (mIsLoading) {
                        return;
                    }
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getMajorScoreList();
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull during a running load is ignored rather than queued.
                    if (mIsLoading) {
                        return;
                    }
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getMajorScoreList();
                }
            });
        }
    }

    private void getMajorScoreList() {
        // Example: with 20 rows loaded, load_more requests from start 20; first load or refresh
        // requests from 0 with limit set to pageSize, while load_more leaves limit at its previous
        // value.
        if (!mIsLoading) {
            if (mLoadType == CONSTANT.LoadType.load_more) {
                start = mMajorScores.size();
            } else {
                start = 0;
                limit = pageSize;
            }
            mIsLoading = true;
            BaseListJsonHandler<MajorScoreListResponse> majorScoreHandler = new BaseListJsonHandler<MajorScoreListResponse>() {
                @Override
                public void onStart() {
                    // The full progress overlay appears only for the first load; refresh and
                    // load_more rely on the list's own indicators.
                    if (mLoadType == CONSTANT.LoadType.load_first) {
                        showProgressBar(mProgressLayout);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MajorScoreListResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    // A non-success response shows its error message as a toast, and afterLoading
                    // still runs.
                    if (CommonUtil.responseSuccess(response)) {
                        if (response.getData() != null) {
                            if (mLoadType == CONSTANT.LoadType.load_more) {
                                // The end is detected by comparing the row count before appending
                                // with the server total. Example: with count 25 and 25 rows
                                // already held, this load_more marks the end, and any rows it
                                // returns are still appended.
                                if (mMajorScores.size() == response.getData().getCount()) {
                                    mBaseOnScrollListener.mIsEnd = true;
                                }
                            } else {
                                // A first load or refresh replaces the data and re-enables
                                // load-more.
                                mMajorScores.clear();
                                mBaseOnScrollListener.mIsEnd = false;
                            }
                            List<MajorScore> majorScores = response.getData().getList();
                            if (majorScores != null) {
                                mMajorScores.addAll(majorScores);
                            }
                            // The empty view follows the total accumulated size, not the size of
                            // this page.
                            if (mMajorScores.size() > 0) {
                                mEmptyLayout.setVisibility(View.GONE);
                            } else {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                                mEmptyTxt.setText(R.string.null_query_message);
                            }
                            mMajorScoreAdapter.setData(mMajorScores);
                        }
                    } else {
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MajorScoreListResponse errorResponse) {
                    // Failures also clear the loading flag, so later refreshes and scrolls are not
                    // blocked.
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected MajorScoreListResponse parseResponse(String responseBody, boolean isFailure) throws Throwable {
                    // Both success and failure bodies are parsed with Gson into the same response
                    // type.
                    return mGson.fromJson(responseBody, MajorScoreListResponse.class);
                }
            };
            // Major type goes into mcConds; province, property, school type and specials go into
            // conds, with specials built using the extra argument 2; batch and year go into
            // esConds. Unselected (null) fields are left out.
            List<Conds> conds = new ArrayList<Conds>();
            List<Conds> mcConds = new ArrayList<Conds>();
            List<Conds> esConds = new ArrayList<Conds>();
            if (mQueryEvent.mSelectMajorType != null) {
                mcConds.add(new Conds(mQueryEvent.mSelectMajorType.queryName, String.valueOf(mQueryEvent.mSelectMajorType.code)));
            }
            if (mQueryEvent.mSelectProvince != null) {
                conds.add(new Conds(mQueryEvent.mSelectProvince.queryName, String.valueOf(mQueryEvent.mSelectProvince.code)));
            }
            if (mQueryEvent.mSelectProperty != null) {
                conds.add(new Conds(mQueryEvent.mSelectProperty.queryName, String.valueOf(mQueryEvent.mSelectProperty.code)));
            }
            if (mQueryEvent.mSelectSchoolType != null) {
                conds.add(new Conds(mQueryEvent.mSelectSchoolType.queryName, String.valueOf(mQueryEvent.mSelectSchoolType.code)));
            }
            if (mQueryEvent.mSelectSpecials != null) {
                conds.add(new Conds(mQueryEvent.mSelectSpecials.queryName, String.valueOf(mQueryEvent.mSelectSpecials.code), 2));
            }
            if (mQueryEvent.mSelectBatch != null) {
                esConds.add(new Conds(mQueryEvent.mSelectBatch.queryName, String.valueOf(mQueryEvent.mSelectBatch.code)));
            }
            if (mQueryEvent.mSelectYear != null) {
                esConds.add(new Conds(mQueryEvent.mSelectYear.queryName, String.valueOf(mQueryEvent.mSelectYear.code)));
            }
            // The request passes null as the fourth argument; all results come back through
            // majorScoreHandler.
            HttpManager.getInstance().getMajorScoreList(BaseApplication.mUserNo, start, limit, null,
                    conds, mcConds, esConds, majorScoreHandler);
        }
    }


    /**
     * Called at the end of both the success and failure paths to close out the current request.
     */
    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        // Only load_more touches the footer: it shows the no-more-data text once the end is
        // reached, and otherwise just stops the footer spinner.
        if (mLoadType == CONSTANT.LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();
            }
        }
        if (mPullToRefreshListView != null) {
            // The refresh indicator is closed after 1 s on a new Handler, and the null check is
            // repeated inside because the view may be gone by then.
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

    @Click({R.id.major_score_title_back, R.id.major_score_header_condition})
    public void actionClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.major_score_title_back:
                backAction(mFragmentId);
                break;
            // Closes this list and reopens the query screen in the same container with the current
            // QueryEvent, so the user can edit the conditions.
            case R.id.major_score_header_condition:
                backAction(mFragmentId);
                MajorScoreQueryFragment.add(mFragmentId, mQueryEvent);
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
        // With a null bundle the fields keep their defaults: id 0, with condition and query null.
        if (bundle != null) {
            mFragmentId = bundle.getInt("fragment_id");
            mCondition = bundle.getString("condition");
            mQueryEvent = (QueryEvent) bundle.getSerializable("search_str");
        }
    }

}
