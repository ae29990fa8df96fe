/*
 * Shows a paged list of schools loaded from the server: the first page is requested 300 ms after
 * setup, a pull-to-refresh reloads from row 0, and scrolling to the bottom appends the next page.
 * add packs the container id, pickMode and position into a Bundle, and initArgs reads them back.
 * initView sets up the adapter, tap callback and both load listeners, and does so only when the
 * root view has just been created. Each load path sets mLoadType and then calls getschoolList. The
 * inherited mIsLoading flag blocks overlapping requests until afterLoading clears it. In pick mode
 * a tap posts the school's id and name as a SchoolEvent, then goes back.
 */
package com.minobex.jiazhanghui.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.mode.School;
import com.minobex.jiazhanghui.mode.SchoolEvent;
import com.minobex.jiazhanghui.mode.response.SchoolListResponse;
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
 * Paged school list with pull-to-refresh and load-more. When pickMode is true, tapping a school posts
 * a SchoolEvent and closes this screen; otherwise taps only record schoolId.
 */
@EFragment(R.layout.bindschoollist)
public class BindSchoollistFragment extends BaseFragment {
    /**
     * Passed to BaseActivity.add as the tag under which this fragment is added.
     */
    static final String TAG = "bind_school";
    @ViewById(R.id.School_list_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.School_list_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.school_list_listview)
    PullToRefreshListView mPullToRefreshListView;
    @ViewById(R.id.order_list_empty_layout)
    RelativeLayout mEmptyLayout;
    /**
     * Set in onCreateView to whether the root was still null; initView runs its setup only when
     * this is true, so listeners and the first request are not added again when an existing root
     * is reused.
     */
    boolean mIsFirstLoad = true;
    LayoutInflater mInflater;
    String schoolId;
    /**
     * Not used by the list itself; the search button forwards it to SchoolListSearchFragment.add.
     */
    String position;
    CONSTANT.LoadType mLoadType;
    SchoolListAdapter mSchoolListAdapter;
    /**
     * Holds every row loaded so far; onItemClick indexes into it and load_more uses its size as
     * the next start, so it must match what the adapter shows.
     */
    List<School> mSchools = new ArrayList<>();
    BaseOnScrollListener mBaseOnScrollListener;
    boolean pickMode = false;
    Handler mHandler;

    /**
     * Browse-only entry: pickMode is false, so item taps neither post an event nor close the list.
     */
    public static void add(int containerViewId) {
        add(containerViewId, false, "bindSchool");
    }

    /**
     * The Bundle keys written here must match the ones initArgs reads.
     */
    public static void add(int containerViewId, boolean pickMode, String position) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putBoolean("flag", pickMode);
        args.putString("position", position);
        Fragment newFragment = BindSchoollistFragment_.instantiate(BaseApplication.mContext, BindSchoollistFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, newFragment, TAG);
    }

    public BindSchoollistFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created on the main thread, so the delayed first load posted through it runs on the main
        // thread.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A non-null root means this instance already built its view; the root is detached from
        // its old parent so it can be returned again, while a null return leaves inflation to the
        // generated BindSchoollistFragment_.
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();


            if (getArguments() != null) {
                String mNum = getArguments().getString("param");
            }
        }
        return mRootLayout;
    }

    @AfterViews
    public void initView() {
        if (mIsFirstLoad) {
            // Setting a click listener, even null, makes the root clickable, so taps on blank
            // areas are consumed instead of reaching a fragment beneath in the same container.
            mRootLayout.setOnClickListener(null);
            mSchoolListAdapter = new SchoolListAdapter();
            mPullToRefreshListView.setAdapter(mSchoolListAdapter);
            mSchoolListAdapter.setActionCallBack(new SchoolListAdapter.ActionCallBack() {
                @Override
                public void onAvatorClick(long teachId) {

                }

                @Override
                public void onItemClick(int position, School schoollist) {
                    // The position indexes mSchools rather than using the school passed to the
                    // callback.
                    schoolId = mSchools.get(position).schId;
                    if (pickMode) {
                        EventBus.getDefault().post(new SchoolEvent(schoolId, mSchools.get(position).schName));
                        // The event is posted before closing, so the screen that opened the list
                        // receives the school id and name.
                        backAction(mFragmentId);
                    }

                }
            });
            // Only load_first makes onStart show the progress layout.
            mLoadType = CONSTANT.LoadType.load_first;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getschoolList();
                }
            }, 300);

          /*  列表滑到底部时触发加载更多*/
            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {//加载更多学校
                    if (mIsLoading) {
                        return;
                    }
                    // The footer enters its loading state before the request; afterLoading later
                    // stops it or marks the end.
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getschoolList();

                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    //刷新学校列表
                    if (mIsLoading) {
                        return;
                    }
                    // A refresh resets start to 0, and a successful reply clears mSchools before
                    // new rows are added.
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getschoolList();
                }
            });

        }
    }

    @Override
    public void clear() {

    }

    @Click({R.id.school_list_title_back, R.id.search_action})
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.school_list_title_back:
                backAction(mFragmentId);
                break;
            case R.id.search_action:
                // position is passed through so the search screen gets the same caller marker.
                SchoolListSearchFragment.add(mFragmentId, position);
                break;
            default:
                break;

        }
    }

    @Override
    public void initArgs(Bundle args) {
        if (args != null) {
            // Keys mirror those written by add; with null args, pickMode stays false.
            mFragmentId = args.getInt("fragment_id");
            pickMode = args.getBoolean("flag");
            position = args.getString("position");
        }
    }

    /**
     * Calls are ignored while a request is in flight, and mIsLoading is cleared only in
     * afterLoading. A load_more asks from the rows already shown (20, 40, and so on with a pageSize
     * of 20, the same again after a failed page), while first load and refresh go back to 0.
     */
    private void getschoolList() {
        if (!mIsLoading) {
            //分页控制
            if (mLoadType == CONSTANT.LoadType.load_more) {
                // Only the start moves for load_more; limit keeps the value set by the last first
                // load or refresh.
                start = mSchools.size();
            } else {
                start = 0;
                limit = pageSize;
            }

            mIsLoading = true;
            ResponseHandlerInterface response = new BaseListJsonHandler<SchoolListResponse>() {
                @Override
                public void onStart() {
                    if (mLoadType == CONSTANT.LoadType.load_first) {
                        showProgressBar(mProgressLayout);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SchoolListResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    if (CommonUtil.responseSuccess(response)) {
                        if (response.getData() != null) {
                            if (mLoadType == CONSTANT.LoadType.load_more) {
                                // The count is checked before this page is added. For example,
                                // with a total of 45 and pages of 20, 20 and 5, the next load_more
                                // asks from 45 and finds size 45 equal to count 45, which marks
                                // the end.
                                if (mSchools.size() == response.getData().getCount()) {
                                    mBaseOnScrollListener.mIsEnd = true;
                                }
                            } else {
                                // First load and refresh replace the list and reopen load-more.
                                mSchools.clear();
                                mBaseOnScrollListener.mIsEnd = false;
                            }
                            List<School> list = response.getData().getList();
                            if (list != null) {
                                mSchools.addAll(list);
                            }
                            // The empty layout shows only when no rows at all are held after the
                            // merge.
                            if (mSchools.size() > 0) {
                                mEmptyLayout.setVisibility(View.GONE);
                            } else {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }
                            mSchoolListAdapter.setData(mSchools);
                        }
                    } else {
                        // A server-side error leaves mSchools and the adapter as they were.
                        BaseApplication.showToast(response.getErrMsg());
                    }
                    // Reached from both branches, so mIsLoading is released even when the server
                    // reports an error or the data is null.
                    afterLoading();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SchoolListResponse errorResponse) {
                    // The flag is cleared before the base handler runs, so a later scroll or pull
                    // can retry.
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                @Override
                protected SchoolListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Gson fills SchoolListResponse straight from the raw body.
                    return mGson.fromJson(rawJsonData, SchoolListResponse.class);
                }
            };
            HttpManager.getInstance().getSchoolList(BaseApplication.mUserNo, start, limit, null, null, response);
        }
    }

    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        if (mLoadType == CONSTANT.LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                // At the end the footer shows the no-more-data text; otherwise stopLoadMore resets
                // it for the next scroll.
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();
            }
        }
        if (mPullToRefreshListView != null) {
            // onRefreshComplete is delayed 1 s for every load type, and the view is checked again
            // inside because it may be gone by then.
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

    public void onEventMainThread(Object object) {
        /*刷新通知放方法*/
        if (object instanceof UploadAvatarEvent) {
        } else if (object instanceof UpdateLoginStatusEvent) {

        }
    }
}
