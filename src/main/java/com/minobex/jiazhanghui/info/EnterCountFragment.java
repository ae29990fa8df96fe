/*
 * Shows a paged, pull-to-refresh list of colleges that match the query conditions carried in a
 * QueryEvent. The static add packs the arguments and attaches the fragment, and initArgs reads
 * them back. After view injection, initView wires the adapter, the scroll-driven load-more and the
 * pull-to-refresh, then schedules the first load. Every load goes through getEnterCountList, which
 * is guarded by mIsLoading and turns the QueryEvent selections into request conditions. Its
 * response handler merges rows into the shared colleges list according to mLoadType, then calls
 * afterLoading to clear the flag and settle the list's loading indicators.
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
import com.minobex.jiazhanghui.mode.College;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.response.CollegeListResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.enter_count)
public class EnterCountFragment extends BaseFragment {

    /**
     * Used as the fragment tag when add attaches this fragment.
     */
    final static String TAG = "enter_count";
    @ViewById(R.id.enter_count_root)
    RelativeLayout mRootLayout;

    @ViewById(R.id.enter_count_title)
    TextView mTitleTxt;

    @ViewById(R.id.enter_count_list)
    PullToRefreshListView mPullToRefreshListView;

    @ViewById(R.id.enter_count_header_condition)
    TextView mConditions;

    @ViewById(R.id.enter_count_header_layout)
    RelativeLayout mConditionsLayout;

    @ViewById(R.id.enter_count_progress)
    RelativeLayout mProgressLayout;

    @ViewById(R.id.enter_count_empty_view)
    RelativeLayout mEmptyLayout;

    @ViewById(R.id.list_empty_view_empty_txt)
    TextView mEmptyTxt;

    /**
     * Stays true until onCreateView finds an existing root layout; initView checks it so the
     * adapter, listeners and first request are set up once per fragment instance, even when the
     * view is recreated.
     */
    boolean mIsFirstLoad = true;

    EnterCountAdapter mEnterCountAdapter;

    /**
     * Holds every row loaded so far and is handed to the adapter; item clicks index into it by
     * position, so it must stay in step with the adapter's rows.
     */
    List<College> colleges = new ArrayList<College>();

    /**
     * Set before each call to getEnterCountList and read again by the response handler and
     * afterLoading; both listeners skip setting it while a request is in flight.
     */
    CONSTANT.LoadType mLoadType;

    BaseOnScrollListener mBaseOnScrollListener;

    Handler mHandler;
    private int mFragmentId;
    private String mCondition;
    private QueryEvent mQueryEvent;

    LayoutInflater mInflater;

    /**
     * Writes the container id, the condition text and the serializable query event under the same
     * keys initArgs reads, so the keys must match on both sides.
     */
    public static void add(int containerViewId, String condition, QueryEvent event) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putString("condition", condition);
        args.putSerializable("query_event", event);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, EnterCountFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created here so the delayed first load posted from initView has a handler to run on.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mInflater = inflater;
        // The superclass result is discarded; the method returns mRootLayout instead, which is
        // null on first creation.
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // When mRootLayout survives from an earlier view, the same layout is reused: it must be
        // detached from its old parent because a view can have only one parent, and initView then
        // skips setup.
        if (mRootLayout == null) {
            mIsFirstLoad = true;
        } else {
            mIsFirstLoad = false;
            //need to un-bind first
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
            // Setting even a null listener makes the root clickable, so touches on it are consumed
            // instead of reaching views behind this fragment.
            mRootLayout.setOnClickListener(null);
            // The condition header is shown only when the condition text is non-empty; otherwise
            // it keeps its layout visibility.
            if (!TextUtils.isEmpty(mCondition)) {
                mConditions.setText(mCondition);
                mConditionsLayout.setVisibility(View.VISIBLE);
            }


            mEnterCountAdapter = new EnterCountAdapter();
            mPullToRefreshListView.setAdapter(mEnterCountAdapter);
            mEnterCountAdapter.setAdatperCallBack(new EnterCountAdapter.AdapterCallBack() {
                @Override
                public void onItemClick(int unId, int position) {
                    // The row's school name is looked up in colleges by position, while unId comes
                    // from the adapter.
                    EnterCountDetailFragment.add(mFragmentId, unId, mCondition, colleges.get(position).schName, mQueryEvent);
                }
            });
            mLoadType = CONSTANT.LoadType.load_first;
            // The first request is delayed by 300 ms instead of being made inside initView.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getEnterCountList();
                }
            }, 300);
            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                    // Ignored while a request is running, so an in-flight load keeps its
                    // mLoadType.
                    if (mIsLoading) {
                        return;
                    }
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getEnterCountList();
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
                    getEnterCountList();
                }
            });
        }
    }


    public void initHeaderView() {
        // The header is inflated with no parent and added above the list rows.
        mPullToRefreshListView.getRefreshableView().addHeaderView(mInflater.inflate(R.layout.enter_count_header, null));
    }

    private void getEnterCountList() {
        // A call made while a request is running does nothing.
        if (!mIsLoading) {
            // Paging rule: load_more starts after the rows already shown, and any other load
            // restarts at 0. With a pageSize of 20, starts run 0, 20, 40.
            if (mLoadType == CONSTANT.LoadType.load_more) {
                start = colleges.size();
            } else {
                start = 0;
                // Only a non-load_more request resets limit to pageSize; load_more keeps whatever
                // limit was last set.
                limit = pageSize;
            }
            mIsLoading = true;
            ResponseHandlerInterface handler = new BaseListJsonHandler<CollegeListResponse>() {

                @Override
                public void onStart() {
                    // The full progress overlay appears only for the first load; refresh and
                    // load-more rely on the list's own indicators.
                    if (mLoadType == CONSTANT.LoadType.load_first) {
                        showProgressBar(mProgressLayout);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CollegeListResponse collegeResponse) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, collegeResponse);
                    if (CommonUtil.responseSuccess(collegeResponse)) {
                        if (collegeResponse.getData() != null) {
                            if (mLoadType == CONSTANT.LoadType.load_more) {
                                // The size is compared before the new rows are appended, so the
                                // end shows one request late. With a count of 45: pages bring 20,
                                // 40, 45 rows, and only the next load_more sees 45 == 45 and sets
                                // mIsEnd.
                                if (colleges.size() == collegeResponse.getData().getCount()) {
                                    mBaseOnScrollListener.mIsEnd = true;
                                }
                            } else {
                                // A first load or a refresh replaces the rows and reopens paging.
                                colleges.clear();
                                mBaseOnScrollListener.mIsEnd = false;
                            }
                            List<College> list = collegeResponse.getData().getList();
                            if (list != null) {
                                colleges.addAll(list);
                            }

                            // The empty view depends on the merged list, not just the latest page.
                            if (colleges.size() > 0) {
                                mEmptyLayout.setVisibility(View.GONE);
                            } else {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                                mEmptyTxt.setText(R.string.null_query_message);
                            }

                            mEnterCountAdapter.setData(colleges);

                        }
                    } else {
                        // afterLoading still runs after this toast, so the loading flag is cleared
                        // on error responses too.
                        BaseApplication.showToast(collegeResponse.getErrMsg());
                    }
                    // Also reached when getData is null, so that case still clears the loading
                    // state.
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CollegeListResponse errorResponse) {
                    // Cleared before the base failure handling, so a later refresh or load-more is
                    // not blocked.
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected CollegeListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Failure bodies are parsed with the same type as success bodies.
                    return mGson.fromJson(rawJsonData, CollegeListResponse.class);
                }
            };
            // School filters go to schConds and batch and year go to enroConds; each is added only
            // when its selection is non-null, with its queryName as the key and its code as a
            // string.
            List<Conds> schConds = new ArrayList<Conds>();
            List<Conds> enroConds = new ArrayList<Conds>();
            if (mQueryEvent.mSelectProvince != null) {
                schConds.add(new Conds(mQueryEvent.mSelectProvince.queryName, String.valueOf(mQueryEvent.mSelectProvince.code)));
            }

            if (mQueryEvent.mSelectProperty != null) {
                schConds.add(new Conds(mQueryEvent.mSelectProperty.queryName, String.valueOf(mQueryEvent.mSelectProperty.code)));
            }

            if (mQueryEvent.mSelectSchoolType != null) {
                schConds.add(new Conds(mQueryEvent.mSelectSchoolType.queryName, String.valueOf(mQueryEvent.mSelectSchoolType.code)));
            }

            if (mQueryEvent.mSelectSpecials != null) {
                // Unlike the other selections, specials are built with the three-argument
                // constructor and the value 2.
                schConds.add(new Conds(mQueryEvent.mSelectSpecials.queryName, String.valueOf(mQueryEvent.mSelectSpecials.code), 2));
            }
            if (mQueryEvent.mSelectBatch != null) {
                enroConds.add(new Conds(mQueryEvent.mSelectBatch.queryName, String.valueOf(mQueryEvent.mSelectBatch.code)));
            }
            if (mQueryEvent.mSelectYear != null) {
                enroConds.add(new Conds(mQueryEvent.mSelectYear.queryName, String.valueOf(mQueryEvent.mSelectYear.code)));
            }
            // The null argument and both condition lists are passed with the paging window chosen
            // above.
            HttpManager.getInstance().getEnterCountList(BaseApplication.mUserNo, start, limit, null, schConds, enroConds, handler);
        }
    }

    public void afterLoading() {
        // The flag is cleared first so the next refresh or load-more can start.
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        // Only load-more touches the footer: endLoadMore shows the no-more-data text once mIsEnd
        // is set, otherwise stopLoadMore resets it.
        if (mLoadType == CONSTANT.LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();
            }
        }

        if (mPullToRefreshListView != null) {
            // The refresh header is closed one second later; the field is checked again when the
            // runnable runs.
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

    @Click({R.id.enter_count_title_back,R.id.enter_count_header_condition})
    public void actionClick(View view) {
        // Both buttons pop this fragment via backAction; the condition header then opens
        // EnterCountQueryFragment in the same container with the current query event.
        switch (view.getId()) {
            case R.id.enter_count_title_back:
                backAction(mFragmentId);
                break;
            case R.id.enter_count_header_condition:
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
        // With null args, the fragment id, the condition and the query event all keep their
        // defaults.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mCondition = args.getString("condition");
            mQueryEvent = (QueryEvent) args.getSerializable("query_event");
        }
    }

}
