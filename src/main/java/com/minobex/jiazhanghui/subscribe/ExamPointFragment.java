/*
 * Shows a pull-to-refresh list of exam points for the id passed in its arguments. The static add
 * method puts the fragment id and ed id into a Bundle, creates the generated fragment subclass and
 * adds it to the current activity. When a root view already exists, onCreateView reuses it and
 * clears mIsFirstLoad, so initView wires the adapter and listeners only once. Loading starts in
 * initView after a 300 ms delay as load_first, or from a pull as load_refresh; getExamPointList
 * sets the paging offsets and builds a JSON handler whose success and failure callbacks both end
 * in afterLoading. The fragment registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.minobex.jiazhanghui.subscribe;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.mode.ExamPoint;
import com.minobex.jiazhanghui.mode.response.ExamPointListResponse;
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

@EFragment(R.layout.exam_point)
public class ExamPointFragment extends BaseFragment {
    /**
     * Tag under which add registers the fragment with the activity.
     */
    static final String TAG = "exam_point";
    @ViewById(R.id.exam_point_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.exam_point_title)
    TextView mTitleTxt;
    @ViewById(R.id.exam_point_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.exam_point_listview)
    PullToRefreshListView mPullToRefreshListView;
    ExamPointAdapter mExamPointListAdapter;

    Handler mHandler;
    LayoutInflater mInflater;

    /**
     * Set before each call to getExamPointList; the paging step, the handler's onStart and
     * afterLoading all branch on it.
     */
    CONSTANT.LoadType mLoadType;
    /**
     * Kept as a field because afterLoading reads its mIsEnd flag when finishing a load-more.
     */
    BaseOnScrollListener mBaseOnScrollListener;
    /**
     * Reset to true on every onCreateView and cleared there when the root view already exists, so
     * a reused view keeps its adapter and listeners.
     */
    boolean mIsFirstLoad = true;
    List<ExamPoint> mExamPoints = new ArrayList<ExamPoint>();
    /**
     * Filled from the "ed_id" argument by initArgs.
     */
    int mEdId;

    /**
     * The keys written here must match the ones initArgs reads; BaseApplication.mCurrentActivity
     * must be a BaseActivity or the cast throws ClassCastException.
     */
    public static void add(int fragmentId,int edId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", fragmentId);
        args.putInt("ed_id",edId);
        // Instantiates the AndroidAnnotations-generated ExamPointFragment_ subclass, because the
        // @EFragment view injection and @AfterViews call are done there.
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, ExamPointFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created in onCreate, so it is bound to the main thread's looper; the delayed first load
        // is posted on it.
        mHandler = new Handler();
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        mIsFirstLoad = true;
        // A non-null root means this fragment instance built its view before. A View can have only
        // one parent, so it is detached from its old container before being returned for reuse.
        if (null != mRootLayout) {
            mIsFirstLoad = false;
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
        if(mIsFirstLoad) {
            mExamPointListAdapter = new ExamPointAdapter();
            mPullToRefreshListView.setAdapter(mExamPointListAdapter);
            mLoadType = CONSTANT.LoadType.load_first;
            // The first request runs 300 ms after the views are injected, not at once.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getExamPointList();
                }
            }, 300);
            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            // A pull switches to load_refresh, which makes getExamPointList reset start to 0.
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getExamPointList();
                }
            });
        }
    }
    
    @Click(R.id.exam_point_back)
    public void back() {
        // mFragmentId comes from the "fragment_id" argument read in initArgs.
        backAction(mFragmentId);
    }
    /***
     * 读取考试列表
     */
    private void getExamPointList() {
        // mIsLoading is set before the request and cleared in afterLoading, so a pull during a
        // running load is ignored.
        if (!mIsLoading) {
            // With a page size of 20, a load_more after the first page moves start from 0 to 20;
            // load_first and load_refresh reset start to 0 and limit to one page.
            if (mLoadType == CONSTANT.LoadType.load_more) {
                start += pageSize;
            } else {
                start = 0;
                limit = pageSize;
            }
            mIsLoading = true;
            BaseListJsonHandler<ExamPointListResponse> handler = new BaseListJsonHandler<ExamPointListResponse>() {
                @Override
                public void onStart() {
                    // The full progress overlay appears only on the first load; a refresh shows
                    // the list's own pull header.
                    if (mLoadType == CONSTANT.LoadType.load_first) {
                        showProgressBar(mProgressLayout);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String data, ExamPointListResponse response) {
                    super.onSuccess(statusCode, headers, data, response);
                    // A response that is not a success shows the server's error message as a
                    // toast; afterLoading still runs.
                    if (!CommonUtil.responseSuccess(response)) {
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    afterLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String data,
                        ExamPointListResponse errorResponse) {
                    // On failure afterLoading also runs, so the loading flag is cleared and a
                    // later pull can retry.
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, data, errorResponse);
                }

                @Override
                protected ExamPointListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Gson parses the raw body into ExamPointListResponse, and the isFailure flag
                    // is not consulted.
                    return mGson.fromJson(rawJsonData, ExamPointListResponse.class);
                }

            };

            List<Object> paramsList = new ArrayList<Object>();
        }
    }

    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        // Only a load-more changes the footer: it shows the "no more data" text once the scroll
        // listener reports the end, and otherwise it just stops the footer.
        if (mLoadType == CONSTANT.LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();
            }
        }
        if (null != mPullToRefreshListView) {
            // The pull header is closed one second after loading ends, not at once, and the list
            // is null-checked again when the task runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mPullToRefreshListView) {
                        mPullToRefreshListView.onRefreshComplete();
                        LogUtil.d("--onRefreshComplete afterloading");
                    }
                }
            }, 1000);
        }
    }

    /**
     * The Object parameter lets EventBus deliver every posted event type here, on the main thread.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof UploadAvatarEvent) {
        } else if (event instanceof UpdateLoginStatusEvent) {
        }
    }
    
    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void clear() {
    }

    @Override
    public void initArgs(Bundle bundle) {
        // Both keys come from add; getInt returns 0 for a missing key, and a null bundle leaves
        // both fields unchanged.
        if(null!=bundle) {
            mFragmentId = bundle.getInt("fragment_id");
            mEdId = bundle.getInt("ed_id");
        }
    }

}
