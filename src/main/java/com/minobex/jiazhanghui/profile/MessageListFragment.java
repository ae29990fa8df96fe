/*
 * Shows the user's messages as a paged list with pull-to-refresh and loading at the bottom on
 * scroll. First load, refresh and load-more all go through getMessageList, which picks the start
 * offset from mLoadType and blocks overlapping requests with mIsLoading. Each reply is merged into
 * mMessages, the same list the adapter displays. afterLoading ends every request that gets a
 * reply: it closes the load-more footer and the refresh header and clears mIsLoading. Tapping a
 * row opens MessageDetailFragment, whose read callback marks that message read and redraws the
 * list.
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
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.BaseOnScrollListener;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.mode.Message;
import com.minobex.jiazhanghui.mode.response.MessageListResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.message_list)
public class MessageListFragment extends BaseFragment {

    /**
     * Only the container id is passed, and initArgs reads it back for navigation.
     */
    public static void add(int containerViewId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, MessageListFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    /**
     * 跟布局
     */
    @ViewById(R.id.message_list_root)
    RelativeLayout mRootLayout;
    /**
     * 无消息布局
     */
    @ViewById(R.id.message_list_empty_layout)
    RelativeLayout mEmptyLayout;
    @ViewById(R.id.message_list_progress)
    RelativeLayout mProgressLayout;
    boolean mIsFirstLoad = true;
    /**
     * 视图列表
     */
    @ViewById(R.id.message_list_list)
    PullToRefreshListView mPullToRefreshListView;
    /***
     * 消息列表
     */
    List<Message> mMessages = new ArrayList<Message>();
    MessageListAdapter mAdapter;

    Handler mHandler;
    /**
     * 底部加载更多滚动监听类
     */
    BaseOnScrollListener mBaseOnScrollListener;
    /**
     * 默认加载类型
     */
    CONSTANT.LoadType mLoadType;

    static final String TAG = "message_list";
    int photoMargin = CommonUtil.dip2px(1);
    int nameTextColor = BaseApplication.getResColor(R.color.text_color_black);
    /**
     * Each tile's width is the screen width minus two margins, split three ways with integer
     * division. On a 1080 px screen with a 3 px margin that gives (1080 - 6) / 3 = 358 px. These
     * initializers read BaseApplication statics when the fragment is constructed, so those statics
     * must already be set.
     */
    int mImageWidth = (BaseApplication.mScreenWidth - photoMargin * 2) / 3;
    int mImageHeight = mImageWidth;
    int column = 3;
    int mIconMarginTop = CommonUtil.dip2px(30);
    int mNameMarginTop = CommonUtil.dip2px(10);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @Override
    public void clear() {
    }

    @Override
    public void initArgs(Bundle args) {
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");

        }
    }

    @AfterViews
    public void initView() {
        // This runs again whenever the view is recreated around the reused root. The guard keeps
        // it from adding a second adapter, registering listeners again or repeating the first
        // load.
        if (mIsFirstLoad) {
            mRootLayout.setOnClickListener(null);
            mAdapter = new MessageListAdapter();
            mPullToRefreshListView.setAdapter(mAdapter);
            mAdapter.setActionCallBack(new MessageListAdapter.ActionCallBack() {

                @Override
                public void onItemClick(int pos, Message message) {
                    MessageDetailFragment.add(mFragmentId, message.sysMesId, pos, message.url, new MessageDetailFragment.ReadCallBack() {
                        @Override
                        public void readSuccess(final int pos) {
                            //刷新
                            mMessages.get(pos).isRead = 1;
                            // pos is the adapter row, which indexes mMessages directly because the
                            // adapter holds this same list. Setting isRead to 1 hides the unread
                            // marker once the list is redrawn.
                            mAdapter.setData(mMessages);
                        }
                    });
                }

                @Override
                public void onAvatorClick(long teachId) {
                }

            });
            mLoadType = CONSTANT.LoadType.load_first;
            // 延迟加载首页数据
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMessageList();
                }
            }, 300);
            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
                @Override
                public void loadMore() {
                    // Skipped while a request is running, so scrolling cannot ask for the same
                    // page twice.
                    if (mIsLoading) {
                        return;
                    }
                    mPullToRefreshListView.startLoadMore();

                    mLoadType = CONSTANT.LoadType.load_more;
                    getMessageList();

                }
            });
            // 底部加载
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // If a request is already running the refresh is dropped, and that request's
                    // afterLoading closes the pull header instead.
                    if (mIsLoading) {
                        return;
                    }
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getMessageList();
                }
            });
        }
    }

    @Click(R.id.message_list_back)
    public void actionClick(View v) {

        switch (v.getId()) {
            case R.id.message_list_back:
                backAction(mFragmentId);
                break;
        }
    }

    private void getMessageList() {
        if (mIsLoading) {
            return;
        }

        // Load-more asks from the rows already shown, so a failed page is asked again; first load
        // and refresh restart at 0.
        if (mLoadType == CONSTANT.LoadType.load_more) {
            start = mMessages.size();
        } else {
            start = 0;
            // limit is reset only here, so load-more pages keep the page size set by the last
            // first load or refresh.
            limit = pageSize;
        }
        mIsLoading = true;
        BaseFragment.BaseListJsonHandler<MessageListResponse> response = new BaseListJsonHandler<MessageListResponse>() {
            @Override
            public void onStart() {
                // Only the first load uses the full-screen progress bar; refresh and load-more
                // rely on the list's own indicators.
                if (mLoadType == CONSTANT.LoadType.load_first) {
                    showProgressBar(mProgressLayout);
                }

                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MessageListResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {
                    if (mLoadType == CONSTANT.LoadType.load_more) {
                        // The total is compared before the new page is added. Say there are 25
                        // messages and 20 shown: a page of 5 leaves the flag false and brings the
                        // list to 25. The next load-more asks from 25, gets nothing back, and only
                        // then sees 25 == 25 and marks the end.
                        if (mMessages.size() == response.getData().getCount()) {
                            mBaseOnScrollListener.mIsEnd = true;
                        }
                    } else {
                        // First load and refresh replace the whole list and reopen load-more.
                        mMessages.clear();
                        mBaseOnScrollListener.mIsEnd = false;
                    }
                    List<Message> items = response.getData().getList();

                    if (items != null) {
                        mMessages.addAll(items);
                    }
                    // The empty layout depends on the whole list, not only on the page just
                    // received.
                    if (mMessages.size() > 0) {
                        mEmptyLayout.setVisibility(View.GONE);
                    } else {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }

                    mAdapter.setData(mMessages);
                } else {
                    BaseApplication.showToast(response.getErrMsg());
                }
                afterLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MessageListResponse errorResponse) {
                // afterLoading runs before the base failure handling, so the loading flag is
                // cleared even though no data came back.
                afterLoading();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected MessageListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return mGson.fromJson(rawJsonData, MessageListResponse.class);
            }
        };
        HttpManager.getInstance().getMessageList(BaseApplication.mUserNo, start, limit, null, null, response);
    }

    public void afterLoading() {
        hideProgressBar(mProgressLayout);
        // Only load-more uses the footer. It is closed with the no-more-data text once the end is
        // reached, and simply stopped otherwise.
        if (mLoadType == CONSTANT.LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.message_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();
            }
        }

        // The pull header is closed one second later on a new Handler, while mIsLoading is cleared
        // right away. The inner null check repeats the outer one because the list view field is
        // read again when the delay ends.
        if (mPullToRefreshListView != null) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPullToRefreshListView != null) {
                        mPullToRefreshListView.onRefreshComplete();
                        LogUtil.d("--onRefreshComplete afterloading");
                    }
                }
            }, 1000);
        }
        mIsLoading = false;
    }

}
