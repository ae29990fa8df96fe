/*
 * Shows a pull-to-refresh list of exam scores for one se_id, fetched page by page through
 * HttpManager; tapping a row opens its report in the same container. The static add writes the
 * argument bundle that initArgs reads back, and initView builds the list once and schedules the
 * first fetch. getExamScoreList, its response handler and afterLoading share the load type, the
 * paging offsets, the loading flag and the mExamScores list. Each request sets the flag, the
 * handler merges rows into the list and the adapter, and afterLoading clears the flag and ends the
 * refresh animation.
 */
package com.minobex.jiazhanghui.subscribe;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.mode.ExamScore;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.response.ExamScoreListResponse;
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

/**
 * Fragment whose layout is injected by AndroidAnnotations; add instantiates the
 * ExamScoreFragment1_ subclass, not this class directly.
 */
@EFragment(R.layout.new_examscore_list)
public class ExamScoreFragment1 extends BaseFragment {
    /**
     * Tag under which add registers the fragment with the activity.
     */
    static final String TAG = "exam_score1";
    @ViewById(R.id.exam_score_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.exam_list_listview1)
    PullToRefreshListView mPullToRefreshListView;
    @ViewById(R.id.exam_score_empty_view)
    RelativeLayout mEmptyLayout;
    @ViewById(R.id.list_empty_view_empty_txt)
    TextView mEmptyTxt;
    @ViewById(R.id.exam_list_root)
    RelativeLayout mRootLayout;
    ExamScoreAdapter1 mExamScoreListAdapter;
    BaseOnScrollListener mBaseOnScrollListener;
    LinearLayout mDialogView;
    Handler mHandler;
    LayoutInflater mInflater;
    String mTitleStr;
    Dialog mShareDialog;
    String mShareUrl;
    /**
     * True until a root view has been built; onCreateView recomputes it, and initView sets up the
     * list only while it is true.
     */
    boolean mIsFirstLoad = true;
    /**
     * Set before each fetch; it decides whether start advances or resets, whether old rows are
     * cleared, and whether the progress layout is shown.
     */
    CONSTANT.LoadType mLoadType;
    /**
     * Rows accumulated across pages; this same list object is handed to the adapter after every
     * successful response.
     */
    List<ExamScore> mExamScores = new ArrayList<>();
    private int mSeId;

    /**
     * Stores the title, se_id and container id under the keys initArgs reads, then adds the
     * fragment to that container of the current activity, which must be a BaseActivity for the
     * cast to succeed.
     */
    public static void add(int containerViewId, String title, int seId) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("se_id", seId);
        args.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
                ExamScoreFragment1_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment,
                TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        // Registered here and unregistered in onDestroy, so bus events reach the fragment for its
        // whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A non-null mRootLayout means the view was built earlier. The old root is detached by
        // clearing every child of its former parent, then returned for reattachment, and initView
        // skips setup.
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
            mExamScoreListAdapter = new ExamScoreAdapter1();
            mPullToRefreshListView.setAdapter(mExamScoreListAdapter);
            // A row's action opens its report in this fragment's container and passes the share
            // URL from the latest response, which stays null until a response has arrived.
            mExamScoreListAdapter.setAdatperCallBack(new ExamScoreAdapter1.AdapterCallBack() {
                @Override
                public void onActionClick(ExamScore examScore, int position) {
                    ExamScoreReportFragment.add(mFragmentId, examScore.reportUrl, mShareUrl);
                }
            });
            mLoadType = CONSTANT.LoadType.load_first;
            // The first fetch runs 300 ms later on the handler created in onCreate; load_first
            // makes onStart show the progress layout.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getExamScoreList();
                }
            }, 300);
            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            // A pull-down refresh reloads from the first page; the current rows stay on screen
            // until the response clears them.
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getExamScoreList();
                }
            });

        }
    }

    @Click(value = {R.id.new_exam_list_title_back, R.id.new_exam_detail_title_back})
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.new_exam_list_title_back:
                backAction(mFragmentId);
                break;

        }
    }

    /**
     * 考试成绩获取成绩列表的方法
     */
    private void getExamScoreList() {
        // Only one request runs at a time: the flag is set below and cleared in afterLoading after
        // both success and failure, so a refresh pulled during a load is ignored.
        if (mIsLoading) {
            return;
        }
        // Paging example with a pageSize of 10: load_first or load_refresh sends start 0 and limit
        // 10, and each later load_more sends start 10, 20 and so on, with limit unchanged.
        if (mLoadType == CONSTANT.LoadType.load_more) {
            start += pageSize;
        } else {
            start = 0;
            limit = pageSize;
        }

        mIsLoading = true;
        // No filter conditions are added, so an empty list is sent.
        List<Conds> conds = new ArrayList<>();
        BaseListJsonHandler<ExamScoreListResponse> response = new BaseListJsonHandler<ExamScoreListResponse>() {

            @Override
            public void onStart() {
                if (mLoadType == CONSTANT.LoadType.load_first) {
                    showProgressBar(mProgressLayout);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, ExamScoreListResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {
                    if (response.getData() != null) {
                        mShareUrl = response.getData().shareUrl;
                        if (mLoadType == CONSTANT.LoadType.load_more) {
                            // The end check runs before this page is appended: if the list already
                            // holds the count reported in the response, this page is marked as the
                            // last, and afterLoading shows the no-more-data footer.
                            if (mExamScores.size() == response.getData().getCount()) {
                                mBaseOnScrollListener.mIsEnd = true;
                            }
                        } else {
                            // First loads and refreshes replace the rows instead of appending to
                            // them.
                            mExamScores.clear();
                        }
                        List<ExamScore> list = response.getData().getList();
                        if (list != null) {
                            mExamScores.addAll(list);
                        }
                        // The empty state follows the merged list, so a refresh that returns no
                        // rows shows the empty message.
                        if (mExamScores.size() > 0) {
                            mEmptyLayout.setVisibility(View.GONE);
                        } else {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            mEmptyTxt.setText(R.string.null_exam_score_message);
                        }
                        mExamScoreListAdapter.setData(mExamScores);
                    }
                } else {
                    BaseApplication.showToast(response.getErrMsg());
                }
                // Reached for both success and error responses, so the loading flag is released
                // once a response is parsed.
                afterLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ExamScoreListResponse errorResponse) {
                afterLoading();
                // On failure the loading flag is released before the error is passed to the base
                // handler.
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected ExamScoreListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Parses the raw body with the handler's Gson instance into the typed response
                // that onSuccess and onFailure receive.
                return mGson.fromJson(rawJsonData, ExamScoreListResponse.class);
            }

        };
        // A request is sent only when bind info is present; the school id comes from that bind
        // info, and mSeId comes from the arguments.
        if (BaseApplication.mCurrentBindInfo != null) {
            HttpManager.getInstance().getExamScoreList(BaseApplication.mUserNo,
                    BaseApplication.mCurrentBindInfo.schId, mSeId, start, limit, null, conds, response);
        }
    }

    /**
     * Ends a fetch: clears the flag and hides the progress layout; for load_more it either shows
     * the no-more-data footer or stops the load-more indicator.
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
        // Refresh completion is delayed by one second, and the view is checked again inside the
        // runnable because it may be gone by then.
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


    /**
     * greenrobot EventBus delivers to methods named onEventMainThread on the main thread; the
     * Object parameter means every event posted to the default bus arrives here.
     */
    public void onEventMainThread(Object object) {
        if (object instanceof UpdateLoginStatusEvent) {

        } else if (object instanceof UploadAvatarEvent) {

        }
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
        if (bundle != null) {
            // Keys match those written by add; a missing key leaves mFragmentId and mSeId at 0 and
            // mTitleStr null.
            mFragmentId = bundle.getInt("fragment_id");
            mTitleStr = bundle.getString("title");
            mSeId = bundle.getInt("se_id");
        }

    }


}
