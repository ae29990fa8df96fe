/*
 * Shows one school's score rows in a pull-to-refresh list, opened from the school list with the
 * same filter object. add packs the arguments into a Bundle that initArgs unpacks, and initView
 * then wires the list and schedules the first fetch. Each first load, refresh or load-more goes
 * through getCollegeScoreDetailList. It stores the page window and mLoadType in fields that the
 * response callbacks read, and afterLoading then resets the busy flag and the list footer. The
 * mIsLoading checks keep one request in flight, so mLoadType cannot change under a pending
 * response.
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
import com.minobex.jiazhanghui.mode.CollegeScore;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.response.CollegeScoreDetailResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.college_score_detail)
public class CollegeScoreDetailFragment extends BaseFragment {

    /**
     * Tag under which add places this fragment in the activity.
     */
    final static String TAG = "college_score_detail";

    @ViewById(R.id.college_score_detail_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.college_score_detail_header_condition)
    TextView mConditions;
    @ViewById(R.id.college_score_detail_title)
    TextView mTitleTxt;
    @ViewById(R.id.college_score_detail_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.college_score_detail_header_layout)
    RelativeLayout mConditionsLayout;
    @ViewById(R.id.college_score_detail_list)
    PullToRefreshListView mPullToRefreshListView;

    /**
     * Created in onCreate and used only to delay the first fetch.
     */
    Handler mHandler;
    BaseOnScrollListener mBaseOnScrollListener;
    /**
     * True until the root layout has been built once; initView does its one-time setup only while
     * this is true.
     */
    boolean mIsFirstLoad=true;
    CollegeScoreDetailAdapter mCollegeScoreDetailAdapter;
    LayoutInflater mInflater;

    /**
     * The one list instance shown by the adapter: first load and refresh clear it, load-more
     * appends to it, and its size is the start offset of the next page.
     */
    List<CollegeScore> mCollegeScoreDetails =new ArrayList<CollegeScore>();

    private String mCondition;
    private int mUnid;
    private String schoolNameString;

    private int mFragmentId;
    QueryEvent mQueryEvent;

    /**
     * Kind of the current request, set just before each fetch and read by the response callbacks
     * and afterLoading to choose the progress UI, how rows are merged and how the footer ends.
     */
    CONSTANT.LoadType mLoadType;

    public static void add(int fragmentId,int unId,String condition,QueryEvent queryEvent,String collegeName) {
        //创建fragment Bundle
        Bundle args = new Bundle();
        args.putInt("fragment_id", fragmentId);
        args.putInt("un_id",unId);
        args.putString("condition", condition);
        args.putSerializable("query_event",queryEvent);
        args.putString("schoolname",collegeName);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, CollegeScoreDetailFragment_.class.getName(), args);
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
        // A non-null root means the view was built before, for example when the fragment comes
        // back from the back stack. The old layout and its loaded rows are then reused, and
        // initView skips setup.
        mIsFirstLoad = mRootLayout == null;
        // A View can have only one parent, so the reused root is detached from its old container
        // before it is returned; this removes every child of that parent, not just the root.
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
            // setOnClickListener makes the view clickable even with a null listener, so taps on
            // empty parts of this screen are consumed instead of reaching views beneath it in the
            // same container.
            mRootLayout.setOnClickListener(null);
            mTitleTxt.setText(schoolNameString);
            // The condition bar is made visible only when condition text was passed in.
            if (!TextUtils.isEmpty(mCondition)) {
                mConditions.setText(mCondition);
                mConditionsLayout.setVisibility(View.VISIBLE);
            }

            mCollegeScoreDetailAdapter = new CollegeScoreDetailAdapter();
            mPullToRefreshListView.setAdapter(mCollegeScoreDetailAdapter);

            mLoadType = CONSTANT.LoadType.load_first;
            // The first fetch runs 300 ms after setup; mLoadType is set first so the callbacks
            // show the full-screen progress bar.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    getCollegeScoreDetailList();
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
                    getCollegeScoreDetailList();
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);

            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull during a pending request is ignored; its header still closes because
                    // that request's afterLoading calls onRefreshComplete.
                    if (mIsLoading) {
                        return;
                    }
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getCollegeScoreDetailList();
                }
            });
        }
    }


    private void getCollegeScoreDetailList() {
        // A call made while a request is in flight is dropped. Paging example with pageSize 20:
        // first load and refresh send start 0, and each load-more starts after the rows shown,
        // giving 20, 40 and so on.
        if (!mIsLoading) {
            // limit is left as set by the earlier first load or refresh.
            if (mLoadType == CONSTANT.LoadType.load_more) {
                start = mCollegeScoreDetails.size();
            } else {
                start = 0;
                limit = pageSize;
            }
            // Set before the request is sent; every success and failure path ends in afterLoading,
            // which clears it.
            mIsLoading = true;
            ResponseHandlerInterface response = new BaseListJsonHandler<CollegeScoreDetailResponse>(){
                @Override
                public void onStart() {
                    // Only the first load shows the full-screen progress bar; refresh uses the
                    // pull header and load-more uses the list footer.
                    if (mLoadType == CONSTANT.LoadType.load_first) {
                        CollegeScoreDetailFragment.this.showProgressBar(mProgressLayout);
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CollegeScoreDetailResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    if(CommonUtil.responseSuccess(response)){
                        if(response.getData()!=null){
                            if (mLoadType == CONSTANT.LoadType.load_more) {
                                // The end test runs before this page is appended. With a total
                                // count of 45 and pageSize 20, pages at start 20 and 40 bring the
                                // list to 40 and then 45. Only the next load-more, sent with start
                                // 45, finds size 45 equal to the count and sets mIsEnd.
                                if (mCollegeScoreDetails.size() == response.getData().getCount()) {
                                    mBaseOnScrollListener.mIsEnd = true;
                                }
                            } else {
                                // First load and refresh replace the rows and clear mIsEnd so
                                // scrolling can page again.
                                mCollegeScoreDetails.clear();
                                mBaseOnScrollListener.mIsEnd = false;
                            }
                            List<CollegeScore> itemList=response.getData().getList();
                            if(itemList!=null){
                                mCollegeScoreDetails.addAll(itemList);
                            }
                            // The adapter is given the same list object each time.
                            mCollegeScoreDetailAdapter.setData(mCollegeScoreDetails);
                        }
                    }else{
                        // On a non-success result the server's message is shown as a toast and the
                        // rows stay as they were.
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CollegeScoreDetailResponse errorResponse) {
                    // The busy flag and footer are reset before the base handler's own failure
                    // handling runs.
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected CollegeScoreDetailResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Success and failure bodies are both parsed into the same response type with
                    // Gson; isFailure is not consulted.
                    return mGson.fromJson(rawJsonData, CollegeScoreDetailResponse.class);
                }
            };
            // Only batch and year narrow the score rows, and each unset choice adds no condition.
            // mQueryEvent is dereferenced directly, so add must be given a non-null QueryEvent.
            List<Conds> conds=new ArrayList<Conds>();
            if(mQueryEvent.mSelectBatch!=null)
                conds.add(new Conds(mQueryEvent.mSelectBatch.queryName,String.valueOf(mQueryEvent.mSelectBatch.code)));
            if(mQueryEvent.mSelectYear!=null)
                conds.add(new Conds(mQueryEvent.mSelectYear.queryName,String.valueOf(mQueryEvent.mSelectYear.code)));
            // Asks for the school mUnid from the arguments with the current page window start and
            // limit.
            HttpManager.getInstance().getCollegeScoreDetail(BaseApplication.mUserNo,mUnid,start,limit,conds,response);
        }
    }

    /**
     * Ends every request: clears the busy flag and hides the progress bar. For load-more it also
     * shows either the no-more-data footer or stops the footer spinner.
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
            // The pull header is completed one second later for every load type, not only refresh.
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

    @Click({R.id.college_score_detail_header_condition,R.id.college_score_detail_title_back})
    public void actionClick(View v){
        switch (v.getId()){
            case R.id.college_score_detail_title_back:
                backAction(mFragmentId);
                break;
            case R.id.college_score_detail_header_condition:
                // This screen and the list under it (CollegeScoreFragment, which opens this screen)
                // are both closed. The query screen is then added again with the same QueryEvent.
                backAction(mFragmentId);
                backAction(mFragmentId, mBaseActivity.getTopFragment());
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
        // Bundle getters return 0 or null for missing keys, so arguments not built by add leave
        // mUnid 0 and mQueryEvent null.
        if(args!=null){
            mFragmentId=args.getInt("fragment_id");
            mUnid=args.getInt("un_id");
            mCondition=args.getString("condition");
            schoolNameString=args.getString("schoolname");
            mQueryEvent=(QueryEvent)args.getSerializable("query_event");
        }
    }

}
