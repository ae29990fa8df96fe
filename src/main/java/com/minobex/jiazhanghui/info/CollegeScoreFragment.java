/*
 * Lists schools that match the filters in a QueryEvent, with pull-to-refresh, paging on scroll and
 * an empty-state message, and opens the score detail screen for a tapped school. add packs
 * arguments into a Bundle that initArgs reads. initView then sets up the adapter, the header row
 * and the listeners once and schedules the first fetch. getCollegeScoreList builds school and
 * enrolment conditions from the QueryEvent and records the page window and mLoadType. Its
 * callbacks merge rows into mColleges, and afterLoading then resets the busy flag and footer. The
 * condition bar closes this list and reopens the query screen with the same QueryEvent.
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
import com.minobex.jiazhanghui.mode.response.CollegeScoreListResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.college_score)
public class CollegeScoreFragment extends BaseFragment {

    final static String TAG = "college_score";

    @ViewById(R.id.college_score_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.college_score_header_condition)
    TextView mConditions;
    @ViewById(R.id.college_score_header_layout)
    RelativeLayout mConditionsLayout;
    @ViewById(R.id.college_score_title)
    TextView mTitleTxt;
    @ViewById(R.id.college_score_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.college_score_empty_view)
    RelativeLayout mEmptyLayout;
    @ViewById(R.id.list_empty_view_empty_txt)
    TextView mEmptyTxt;
    @ViewById(R.id.college_score_list)
    PullToRefreshListView mPullToRefreshListView;

    /**
     * Created in onCreate and used only to post the delayed first fetch.
     */
    Handler mHandler;
    BaseOnScrollListener mBaseOnScrollListener;
    /**
     * Stays true until the root layout exists; guards initView's one-time setup.
     */
    boolean mIsFirstLoad=true;
    CollegeScoreAdapter mCollegeScoreAdapter;
    LayoutInflater mInflater;

    /**
     * The single list given to the adapter; its size sets the next load-more offset and decides
     * whether the empty view shows.
     */
    List<College> mColleges =new ArrayList<College>();

    private String mCondition;
    private String collegename;
    private int mFragmentId;
    /**
     * Filter choices from the query screen, passed on to the detail screen and back to the query
     * screen.
     */
    private QueryEvent mQueryEvent;

    /**
     * Set just before each fetch; the callbacks and afterLoading branch on it for progress UI, row
     * merging and the footer.
     */
    CONSTANT.LoadType mLoadType;

    /**
     * Opens this list in container fragmentId of the current activity; the keys must match
     * initArgs. Built from the generated CollegeScoreFragment_ so AndroidAnnotations injection and
     * click handlers apply.
     */
    public static void add(int fragmentId,String condition,QueryEvent queryEvent) {
        //创建fragment Bundle
        Bundle args = new Bundle();
        args.putInt("fragment_id", fragmentId);
        args.putString("condition", condition);
        args.putSerializable("query_event",queryEvent);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, CollegeScoreFragment_.class.getName(), args);
        ((BaseActivity)BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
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
        // When the root already exists the view is being recreated, so the loaded rows, header and
        // listeners are kept and initView does nothing.
        mIsFirstLoad = mRootLayout == null;
        // The old root must leave its former parent before it is returned, since a View may have
        // only one parent; every child of that parent is removed.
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
    public void initView(){
        if(mIsFirstLoad) {
            // Even a null listener makes the root clickable, so touches on blank areas stop here
            // instead of falling through to views beneath.
            mRootLayout.setOnClickListener(null);
            if (!TextUtils.isEmpty(mCondition)) {
                mConditions.setText(mCondition);
                mConditionsLayout.setVisibility(View.VISIBLE);
            }

            mCollegeScoreAdapter = new CollegeScoreAdapter();
            mPullToRefreshListView.setAdapter(mCollegeScoreAdapter);
            // A tap opens the detail screen in the same container with the school's unId and name.
            // It also passes on mCondition and mQueryEvent, which the detail screen uses for its
            // condition bar and its batch and year filter.
            mCollegeScoreAdapter.setAdatperCallBack(new CollegeScoreAdapter.AdapterCallBack() {
                @Override
                public void onItemClick(College college,int position) {
                    CollegeScoreDetailFragment.add(mFragmentId,college.unId,mCondition,mQueryEvent,college.schName);
                }
            });

            mLoadType = CONSTANT.LoadType.load_first;
            // Runs the first fetch 300 ms later; mLoadType is load_first so the full-screen
            // progress bar is used.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    getCollegeScoreList();
                }
            }, 300);

            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                public void loadMore() {
                    //加载更多操作
                    if (mIsLoading) {
                        return;
                    }
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getCollegeScoreList();
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);

            // Added once because the setup is guarded by mIsFirstLoad; running it again would
            // stack another header row.
            initHeaderView();

            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull during a pending request is skipped; the header still closes through
                    // that request's afterLoading.
                    if (mIsLoading) {
                        return;
                    }
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getCollegeScoreList();
                }
            });

        }
    }

    public void initHeaderView(){
        // Inflated with no parent, so the header root's own layout parameters are not applied; the
        // header sits above the rows and scrolls with them.
        mPullToRefreshListView.getRefreshableView().addHeaderView(mInflater.inflate(R.layout.college_score_header, null));
    }

    private void getCollegeScoreList() {
        // A call made while a request is in flight is dropped. Paging example with pageSize 20:
        // first load and refresh send start 0, and each load-more starts after the rows shown,
        // giving 20, 40 and so on.
        if (!mIsLoading) {
            if (mLoadType == CONSTANT.LoadType.load_more) {
                // Load-more does not touch limit, which keeps the value from the earlier first
                // load or refresh.
                start = mColleges.size();
            } else {
                start = 0;
                limit = pageSize;
            }
            mIsLoading = true;
            ResponseHandlerInterface response = new BaseListJsonHandler<CollegeScoreListResponse>(){
                @Override
                public void onStart() {
                    // Refresh and load-more have their own header and footer indicators, so only
                    // the first load shows this bar.
                    if (mLoadType == CONSTANT.LoadType.load_first) {
                        CollegeScoreFragment.this.showProgressBar(mProgressLayout);
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CollegeScoreListResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    if(CommonUtil.responseSuccess(response)){
                        if(response.getData()!=null){
                            if (mLoadType == CONSTANT.LoadType.load_more) {
                                // Compared before this page is added. With a count of 20 and
                                // pageSize 20, the first load fills 20 rows. The first load-more
                                // then sends start 20, finds size 20 equal to the count and sets
                                // mIsEnd, so afterLoading shows the no-more-data footer.
                                if (mColleges.size() == response.getData().getCount()) {
                                    mBaseOnScrollListener.mIsEnd = true;
                                }
                            } else {
                                // First load and refresh discard the old rows and clear mIsEnd so
                                // paging can resume.
                                mColleges.clear();
                                mBaseOnScrollListener.mIsEnd = false;
                            }
                            List<College> itemList=response.getData().getList();
                            if(itemList!=null){
                                mColleges.addAll(itemList);
                            }
                            // The empty view follows the merged list: zero rows show the
                            // no-results message and any rows hide it. It is not changed on an
                            // error result or when data is missing.
                            if(mColleges.size()>0){
                                mEmptyLayout.setVisibility(View.GONE);
                            }else{
                                mEmptyLayout.setVisibility(View.VISIBLE);
                                mEmptyTxt.setText(R.string.null_query_message);
                            }
                            mCollegeScoreAdapter.setData(mColleges);
                        }
                    }else{
                        // A non-success result shows the server's message and leaves the list as
                        // it was.
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CollegeScoreListResponse errorResponse) {
                    // afterLoading runs before the base failure handling, so the busy flag is
                    // cleared on this path too.
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected CollegeScoreListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Parses both success and failure bodies into the same response type;
                    // isFailure is not used.
                    return mGson.fromJson(rawJsonData, CollegeScoreListResponse.class);
                }
            };
            // School conditions (province, property, school type, specials) and enrolment
            // conditions (batch, year) are sent as separate lists, and any unset choice adds
            // nothing. The specials entry uses the three-argument Conds with 2. mQueryEvent is
            // dereferenced directly and must not be null.
            List<Conds> schConds=new ArrayList<Conds>();
            List<Conds> encrolConds=new ArrayList<Conds>();
            if(mQueryEvent.mSelectProvince!=null)
                schConds.add(new Conds(mQueryEvent.mSelectProvince.queryName,String.valueOf(mQueryEvent.mSelectProvince.code)));
            if(mQueryEvent.mSelectProperty!=null)
                schConds.add(new Conds(mQueryEvent.mSelectProperty.queryName,String.valueOf(mQueryEvent.mSelectProperty.code)));
            if(mQueryEvent.mSelectSchoolType!=null)
                schConds.add(new Conds(mQueryEvent.mSelectSchoolType.queryName,String.valueOf(mQueryEvent.mSelectSchoolType.code)));
            if(mQueryEvent.mSelectSpecials!=null)
                schConds.add(new Conds(mQueryEvent.mSelectSpecials.queryName,String.valueOf(mQueryEvent.mSelectSpecials.code),2));
            if(mQueryEvent.mSelectBatch!=null)
                encrolConds.add(new Conds(mQueryEvent.mSelectBatch.queryName,String.valueOf(mQueryEvent.mSelectBatch.code)));
            if(mQueryEvent.mSelectYear!=null)
                encrolConds.add(new Conds(mQueryEvent.mSelectYear.queryName,String.valueOf(mQueryEvent.mSelectYear.code)));
            // The fourth argument is passed as null; the page window comes from start and limit.
            HttpManager.getInstance().getCollegeScoreList(BaseApplication.mUserNo,start,limit,null,schConds,encrolConds,response);
        }
    }

    /**
     * Ends every request: clears the busy flag and hides the progress bar. For load-more it also
     * either shows the no-more-data footer or stops the footer spinner.
     */
    public  void afterLoading(){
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
            // Completes the pull header one second later, whatever the load type.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mPullToRefreshListView != null) {
                        mPullToRefreshListView.onRefreshComplete();
                        LogUtil.d("--onRefreshComplete afterloading");
                    }
                }
            }, 1000);
        }
    }

    @Click({R.id.college_score_header_condition,R.id.college_score_title_back})
    public void actionClick(View v){
        switch (v.getId()){
            case R.id.college_score_title_back:
                backAction(mFragmentId);
                break;
            // Only this list is closed before the query screen is added again with the current
            // QueryEvent.
            case R.id.college_score_header_condition:
                backAction(mFragmentId);
                CollegeScoreQueryFragment.add(mFragmentId,mQueryEvent);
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
    public void initArgs(Bundle args){
        // Missing keys read as 0 or null, so a Bundle not built by add leaves mQueryEvent null and
        // the fetch would fail on it.
        if(args!=null){
            mFragmentId=args.getInt("fragment_id");
            mCondition=args.getString("condition");
            mQueryEvent=(QueryEvent)args.getSerializable("query_event");
        }
    }
}
