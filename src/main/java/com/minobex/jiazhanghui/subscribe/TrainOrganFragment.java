/*
 * Shows a list of training organisations in a pull-to-refresh list, built the same way as the
 * subscription list. The root view is kept across view recreations, initView sets up once, the
 * first load runs 300 ms after setup, and pull refresh reloads. getTrainOrganList first appends
 * four empty TrainOrgan objects to mTrainOrgans and shows them, then requests the list with only
 * the user number. Its response handler replaces or appends rows in mTrainOrgans according to
 * mLoadType, and afterLoading resets the loading flag and indicators. Only the delayed first load
 * and pull refresh call getTrainOrganList.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.BaseOnScrollListener;
import com.minobex.jiazhanghui.base.BaseOnScrollListener.LoadMoreCallBack;
import com.minobex.jiazhanghui.base.CONSTANT.LoadType;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.mode.TrainOrgan;
import com.minobex.jiazhanghui.mode.response.TrainOrganListResponse;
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

@EFragment(R.layout.train_organ)
public class TrainOrganFragment extends BaseFragment {
    final static String TAG = "train_organ";

    @ViewById(R.id.train_organ_root)
    RelativeLayout mRootLayout;

    @ViewById(R.id.train_organ_progress)
    RelativeLayout mProgressLayout;

    @ViewById(R.id.train_organ_title)
    TextView mTitleTxt;

    @ViewById(R.id.train_organ_listview)
    PullToRefreshListView mPullToRefreshListView;

    LayoutInflater mInflater;

    Handler mHandler;

    LoadType mLoadType;

    BaseOnScrollListener mBaseOnScrollListener;

    TrainOrganAdapter mTrainOrganListAdapter;

    boolean mIsFirstLoad = true;


    /**
     * Always creates a new generated TrainOrganFragment_ and shows it with add under the tag
     * "train_organ". The container id travels as "fragment_id" for initArgs.
     */
    public static void add(int containerID) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerID);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, TrainOrganFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerID, fragment, TAG);
    }

    @Override
    public void clear() {

    }

    /**
     * Holds the rows shown by the adapter, including the placeholder entries until a first load or
     * refresh succeeds.
     */
    List<TrainOrgan> mTrainOrgans = new ArrayList<TrainOrgan>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mHandler posts the delayed first load, and the EventBus registration lasts until
        // onDestroy.
        mHandler = new Handler();
        EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // Follows the same reuse rule as the subscription list: only the first call leaves
        // mIsFirstLoad true. Later calls detach the held root from its old parent and return it.
        mIsFirstLoad = (mRootLayout == null);
        if (mRootLayout != null)
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        return mRootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @AfterViews
    public void initView() {
        if (mIsFirstLoad) {
            mTrainOrganListAdapter = new TrainOrganAdapter();
            mPullToRefreshListView.setAdapter(mTrainOrganListAdapter);

            // load_first lets onStart show the progress layout; the request starts 300 ms later.
            mLoadType = LoadType.load_first;
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    getTrainOrganList();
                }
            }, 300);
            mBaseOnScrollListener = new BaseOnScrollListener(new LoadMoreCallBack() {

                @Override
                public void loadMore() {
                }
            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
            mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // There is no in-flight check here; getTrainOrganList returns early on its own
                    // while mIsLoading is set.
                    mLoadType = LoadType.load_refresh;
                    getTrainOrganList();
                }
            });

        }
    }

    @Click(R.id.trainorgan_back)
    public void back() {
        // Leaves this screen through the base class, using the container id from initArgs.
        backAction(mFragmentId);
    }


    private void getTrainOrganList() {
        // placeholder items shown before the list is loaded
        for (int i = 0; i < 4; i++)
        {
            // Each call adds four empty entries. A successful first load or refresh clears
            // mTrainOrgans before adding the server rows, which removes them.
            TrainOrgan each = new TrainOrgan();
            mTrainOrgans.add(each);
        }

        mTrainOrganListAdapter.setData(mTrainOrgans);


        if (mIsLoading)
            return;
        if (mLoadType == LoadType.load_more)
            start += pageSize;
        else {
            start = 0;
            limit = pageSize;
        }
        // This flag is cleared only in afterLoading, which is reached from both onSuccess and
        // onFailure.
        mIsLoading = true;
        ResponseHandlerInterface response = new BaseListJsonHandler<TrainOrganListResponse>() {
            @Override
            public void onStart() {
                if (mLoadType == LoadType.load_first)
                    showProgressBar(mProgressLayout);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, TrainOrganListResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                List<TrainOrgan> list;
                if (CommonUtil.responseSuccess(response)) {
                    if (response.getData() != null) {
                        // For load_more, the size before appending is compared to the server
                        // count, so 12 rows held against a count of 12 sets mIsEnd. Otherwise the
                        // list is cleared, placeholders included.
                        if (mLoadType == LoadType.load_more) {
                            if (mTrainOrgans.size() == response.getData().getCount())
                                mBaseOnScrollListener.mIsEnd = true;
                        } else
                            mTrainOrgans.clear();

                        list = response.getData().getList();
                        if (list != null)
                            mTrainOrgans.addAll(list);
                        // The adapter redraws with the same list object.
                        mTrainOrganListAdapter.setData(mTrainOrgans);
                    }
                } else
                    BaseApplication.showToast(response.getErrMsg());
                // This runs after a success or an error result, so loading state is reset either
                // way.
                afterLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, TrainOrganListResponse errorResponse) {
                // Loading state is reset before the base failure handling runs.
                afterLoading();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected TrainOrganListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Both outcomes are parsed with the shared mGson into TrainOrganListResponse.
                return mGson.fromJson(rawJsonData, TrainOrganListResponse.class);
            }
        };
        // The request carries only the user number and this handler.
        HttpManager.getInstance().TrainOrganList(BaseApplication.mUserNo, response);
    }

    //加载完之后做的事
    public void afterLoading() {
        // Mirrors the subscription list: it clears the flag, hides the progress layout and sets
        // the footer for load_more. It then closes the refresh header one second later, checking
        // the view again when the runnable runs.
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        if (mLoadType == LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd)
                mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
            else
                mPullToRefreshListView.stopLoadMore();
        }
        if (mPullToRefreshListView != null) {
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

    public void onEventMainThread(Object object) {
        if (object instanceof UploadAvatarEvent) {

        } else if (object instanceof UpdateLoginStatusEvent) {
        }
    }

    @Override
    public void onDestroy() {
        // This pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initArgs(Bundle args) {
        if (args != null) {
            // Stores the container id passed by add, which back then uses.
            mFragmentId = args.getInt("fragment_id");
        }
    }

}
