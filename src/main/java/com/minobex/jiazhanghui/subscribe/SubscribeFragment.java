/*
 * Shows the signed-in user's subscriptions in a pull-to-refresh list and routes a tap on each row
 * to the screen for that subscription. initView wires the adapter, a first load 300 ms later,
 * scroll load-more and pull refresh; each path sets mLoadType and then calls getSubscribeList. Its
 * response handler and afterLoading both read mLoadType to decide whether to append or replace
 * rows and how to finish the footer. mSubscribes is the one list shared by the handler, the
 * adapter and SubscribeManager, and each successful load also copies the "pjsc" row's counters
 * into BaseApplication.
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
import com.minobex.jiazhanghui.camera.TakePhotoListFragment;
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.manager.SubscribeManager;
import com.minobex.jiazhanghui.mode.Subscribe;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.response.SubscribeListResponse;
import com.minobex.jiazhanghui.profile.BindStudentFragment;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.subscribe)
public class SubscribeFragment extends BaseFragment
{
	final static String TAG = "subscribe";

	@ViewById(R.id.subscribe_root)
	RelativeLayout mRootLayout;

	@ViewById(R.id.subscribe_progress)
	RelativeLayout mProgressLayout;

	@ViewById(R.id.subscribe_title)
	TextView mTitleTxt;

	@ViewById(R.id.subscribe_list)
	PullToRefreshListView mPullToRefreshListView;

	LayoutInflater mInflater;

	Handler mHandler;

	LoadType mLoadType;

	BaseOnScrollListener mBaseOnScrollListener;

	SubscribeAdapter mSubscribeListAdapter;

	boolean mIsFirstLoad = true;

	String mShareUrl;

	/**
	 * Reuses the fragment already tagged "subscribe" in the current activity if there is one.
	 * Otherwise it creates the generated SubscribeFragment_ with the container id under
	 * "fragment_id". Either way the fragment is shown through addInTab.
	 */
	public static void add(int containerID)
	{
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerID);
		Fragment fragment = ((BaseActivity) BaseApplication.mCurrentActivity).getFragmentByTag(TAG);
		if (fragment == null)
		{
			fragment = Fragment.instantiate(BaseApplication.mContext, SubscribeFragment_.class.getName(), args);
		}
		((BaseActivity) BaseApplication.mCurrentActivity).addInTab(containerID, fragment, TAG);
	}

	/**
	 * Unlike add, this always builds a new instance and shows it with add under the tag
	 * "subscribe1", so the instance held by the tab is never reused.
	 */
	public static void add1(int containerID)
	{
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerID);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, SubscribeFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerID, fragment, TAG + 1);
	}

	@Override
	public void clear()
	{

	}

	/**
	 * Holds the rows from every page loaded so far; the adapter and SubscribeManager are handed
	 * this same list.
	 */
	List<Subscribe> mSubscribes = new ArrayList<Subscribe>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// mHandler is created here so initView can post the delayed first load. Registering with
		// EventBus lets onEventMainThread receive events until onDestroy unregisters.
		mHandler = new Handler();
		EventBus.getDefault().register(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// On the first call no root view is held yet, so mIsFirstLoad is true and initView does
		// its one-time setup. On later calls the held root is detached from its old parent,
		// because a view can belong to only one parent, and is returned with its list and data
		// intact.
		mIsFirstLoad = (mRootLayout == null);
		if (mRootLayout != null)
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		return mRootLayout;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@AfterViews
	public void initView()
	{
		if (mIsFirstLoad)
		{
			mSubscribeListAdapter = new SubscribeAdapter();
			mPullToRefreshListView.setAdapter(mSubscribeListAdapter);
			// For row taps, the avatar opens the subscription detail, while the action button
			// first checks the binding and the row's state.
			mSubscribeListAdapter.setAdatperCallBack(new SubscribeAdapter.AdapterCallBack() {

				@Override
				public void onAvatorClick(Subscribe subscribe, int position)
				{
					SubscribeDetailFragment.add(mFragmentId, subscribe.seId, subscribe.state, subscribe.code, subscribe.name);
				}

				@Override
				public void onActionClick(Subscribe subscribe, int position)
				{
					// Without a bound student, the only thing opened is the bind screen, after a
					// toast.
					if (BaseApplication.mCurrentBindInfo == null)
					{
						BaseApplication.showToast(R.string.bind_error_not_null);
						BindStudentFragment.add(mFragmentId);

					}
					else
					{
						// State 1 or 3 opens the content for the row's code. A code string can
						// equal at most one of these literals, so at most one screen opens, and an
						// unknown code opens none. Any other state goes to BuyFragment with the
						// whole row.
						if (subscribe.state == 1 || subscribe.state == 3)
						{
							//查看课程
							if ("kstz".equals(subscribe.code))
							{
								ExamListFragment.add(mFragmentId, subscribe.name, subscribe.seId);
							}
							if ("kscj".equals(subscribe.code))
							{
								ExamScoreFragment1.add(mFragmentId, subscribe.name, subscribe.seId);
							}
							if ("pjsc".equals(subscribe.code))
							{
								TakePhotoListFragment.add(mFragmentId, false);
							}
							if ("zyxcs".equals(subscribe.code))
							{
								HomeworkTestListFragment.add(mFragmentId, subscribe.seId);
							}
							else if ("zsdfx".equals(subscribe.code))
							{
								KnowledgePointListFragment.add(mFragmentId, subscribe.seId);
							}
						}
						else
						{
							BuyFragment.add(mFragmentId, subscribe);
						}
					}

				}

			});

			// load_first makes the handler's onStart show the progress layout; the request itself
			// starts 300 ms later on mHandler.
			mLoadType = LoadType.load_first;
			mHandler.postDelayed(new Runnable() {
				public void run()
				{
					getSubscribeList();
				}
			}, 300);
			mBaseOnScrollListener = new BaseOnScrollListener(new LoadMoreCallBack() {

				@Override
				public void loadMore()
				{
					// A scroll that reaches the end while a request is in flight is ignored.
					// Otherwise the footer shows loading, and mLoadType is set before the call
					// because the handler reads it when the response arrives.
					if (mIsLoading)
						return;
					mPullToRefreshListView.startLoadMore();
					mLoadType = LoadType.load_more;
					getSubscribeList();
				}
			});
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView)
				{
					// A refresh restarts at row 0 and, on success, replaces mSubscribes instead of
					// appending to it.
					if (mIsLoading)
						return;
					mLoadType = LoadType.load_refresh;
					getSubscribeList();
				}
			});

		}
	}

	/**
	 * Returns while a request is in flight. load_more starts after the rows already held, so a
	 * failed page is asked again; any other type restarts at 0 with limit = pageSize. With pageSize
	 * 20, the first load uses start 0 and two load-mores use 20 and then 40.
	 */
	private void getSubscribeList()
	{
		if (mIsLoading)
			return;
		if (mLoadType == LoadType.load_more)
			start = mSubscribes.size();
		else
		{
			start = 0;
			limit = pageSize;
		}
		// This flag is cleared only in afterLoading, which both onSuccess and onFailure call.
		mIsLoading = true;
		ResponseHandlerInterface response = new BaseListJsonHandler<SubscribeListResponse>() {
			@Override
			public void onStart()
			{
				// Only the first load shows the full progress layout; refresh and load-more rely
				// on the list's own indicators.
				if (mLoadType == LoadType.load_first)
					showProgressBar(mProgressLayout);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SubscribeListResponse response)
			{
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response))
				{
					if (response.getData() != null)
					{
						if (mLoadType == LoadType.load_more)
						{
							// The size is compared before this page is appended. With a server
							// count of 45 and pages of 20, 20 and 5, the list holds 45 after the
							// third page. The next load-more then asks from 45, sees 45 == 45,
							// sets mIsEnd, and afterLoading shows the no-more-data footer.
							if (mSubscribes.size() == response.getData().getCount())
								mBaseOnScrollListener.mIsEnd = true;
						}
						else
						{
							// A first load or refresh replaces the list and lets load-more run
							// again.
							mSubscribes.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}

						List<Subscribe> list = response.getData().getList();
						if (list != null)
							mSubscribes.addAll(list);
						mSubscribeListAdapter.setData(mSubscribes);
						SubscribeManager.getInstance().insertOrUpdate(mSubscribes);
						//同步剩余评卷次数
						for (int i = 0; i < mSubscribes.size(); i++)
						{
							if ("pjsc".equals(mSubscribes.get(i).code))
							{
								BaseApplication.restNum = mSubscribes.get(i).remindTimes;
								if (mSubscribes.get(i).state == 3)
									BaseApplication.isFree = 1;
								else
									BaseApplication.isFree = 0;
							}
						}
					}
				}
				else
					BaseApplication.showToast(response.getErrMsg());
				// This runs after a success and after an error result alike, so the loading flag
				// and indicators are reset either way.
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SubscribeListResponse errorResponse)
			{
				// Loading state is reset before the base failure handling runs.
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected SubscribeListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				// Both success and failure bodies are parsed with the shared mGson into
				// SubscribeListResponse.
				return mGson.fromJson(rawJsonData, SubscribeListResponse.class);
			}
		};
		// An empty condition list and a null argument are sent, so only the user number, start and
		// limit shape the request.
		List<Conds> conds = new ArrayList<Conds>();
		HttpManager.getInstance().getSubScribeList(BaseApplication.mUserNo, start, limit, null, conds, response);
	}

	//加载完之后做的事
	public void afterLoading()
	{
		// Called on both outcomes. For load_more the footer shows the no-more-data text when
		// mIsEnd is set, and otherwise returns to idle.
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if (mLoadType == LoadType.load_more)
		{
			if (mBaseOnScrollListener.mIsEnd)
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
			else
				mPullToRefreshListView.stopLoadMore();
		}
		if (mPullToRefreshListView != null)
		{
			// The pull-to-refresh header is closed one second later on a new Handler, and the view
			// is checked again when the runnable runs.
			new Handler().postDelayed(new Runnable() {
				public void run()
				{
					if (mPullToRefreshListView != null)
					{
						mPullToRefreshListView.onRefreshComplete();
						LogUtil.d("--onRefreshComplete afterloading");
					}
				}
			}, 1000);
		}
	}

	/**
	 * EventBus delivers posted events here on the main thread, and the Object parameter matches
	 * every event type. A login status change reloads the list from row 0.
	 */
	public void onEventMainThread(Object object)
	{
		if (object instanceof UploadAvatarEvent)
		{

		}
		else if (object instanceof UpdateLoginStatusEvent)
		{
			mLoadType = LoadType.load_refresh;
			getSubscribeList();
		}
	}

	@Override
	public void onDestroy()
	{
		// This pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void initArgs(Bundle args)
	{
		if (args != null)
		{
			// Reads the container id that add and add1 store; every fragment opened from this list
			// is placed in that container.
			mFragmentId = args.getInt("fragment_id");
		}
	}

}
