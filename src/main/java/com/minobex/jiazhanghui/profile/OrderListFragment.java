/*
 * Shows the current user's orders in a pull-to-refresh list backed by OrderAdapter, paging through
 * the server's list. On the first view creation, initView wires the adapter, a row tap that opens
 * OrderDetailFragment, a load-more callback on scroll and pull-to-refresh, and then starts the
 * first load 300 ms later. getOrderList sets start and limit from mLoadType, and each reply either
 * replaces mOrders (first load or refresh) or extends it (load more). It then shows or hides the
 * empty view and hands the same list to the adapter. afterLoading clears mIsLoading and settles
 * the progress overlay, the load-more footer and the refresh header.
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
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.mode.Order;
import com.minobex.jiazhanghui.mode.response.OrderListResponse;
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

@EFragment(R.layout.order_list)
public class OrderListFragment extends BaseFragment {
	static final String TAG = "order_list";
	boolean mIsFirstLoad = true;

	@ViewById(R.id.order_list_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.order_list_title)
	TextView mTitleTxt;
	@ViewById(R.id.order_list_list)
	PullToRefreshListView mPullToRefreshListView;
	@ViewById(R.id.order_list_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.order_list_empty_layout)
	RelativeLayout mEmptyLayout;

	OrderAdapter mOrderListAdapter;
	Handler mHandler;

	BaseOnScrollListener mBaseOnScrollListener;
	CONSTANT.LoadType mLoadType;
	LayoutInflater mInflater;

	public static void add(int containerViewId) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);

		Fragment f = Fragment.instantiate(BaseApplication.mContext,
				OrderListFragment_.class.getName(), args);

		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId,
				f, TAG);
	}

	/**
	 * The one list shared with the adapter: it is cleared and refilled in place, so the adapter's
	 * reference stays current across refreshes.
	 */
	List<Order> mOrders = new ArrayList<Order>();

	public OrderListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// When a kept root exists, it is detached from its old parent and reused, and initView
		// then skips wiring the list a second time.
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

			mOrderListAdapter = new OrderAdapter();
			mPullToRefreshListView.setAdapter(mOrderListAdapter);
			mOrderListAdapter.setAdatperCallBack(new OrderAdapter.AdapterCallBack() {
				@Override
				public void onActionClick(Order order,int position) {
					// An order without a service passes state 0.
					OrderDetailFragment.add(mFragmentId,order.orId,order.service == null ? 0 : order.service.state);
				}
			});

			// Marking the first request load_first is what makes onStart show the full progress
			// overlay.
			mLoadType = CONSTANT.LoadType.load_first;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getOrderList();
				}
			}, 300);
			
			
			mBaseOnScrollListener = new BaseOnScrollListener(
					new BaseOnScrollListener.LoadMoreCallBack() {

						@Override
						public void loadMore() {
							// Skipped while any load runs; otherwise the footer spinner is shown
							// and the next page is requested.
							if (mIsLoading)
								return;
							mPullToRefreshListView.startLoadMore();
							mLoadType = CONSTANT.LoadType.load_more;
							getOrderList();
						}
					});
			
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(PullToRefreshBase<ListView> refreshView) {
							// A pull made while another load runs returns without sending a
							// request.
							if (mIsLoading)
								return;
							mLoadType = CONSTANT.LoadType.load_refresh;
							getOrderList();
						}
					});
		}

	}

	@Click(R.id.order_list_title_back)
	public void back() {
		backAction(mFragmentId);
	}

	private void getOrderList() {
		if (mIsLoading)
			return;

		// Load-more asks from the rows already shown, so a failed page is asked again; first load
		// and refresh go back to the first page.
		if (mLoadType == CONSTANT.LoadType.load_more) {
			// For example, with 20 orders shown the next request starts at 20; limit keeps the
			// page size set by the first load or a refresh.
			start = mOrders.size();
		} else {
			start = 0;
			limit = pageSize;
		}

		mIsLoading = true;
		ResponseHandlerInterface responseHandler = new BaseListJsonHandler<OrderListResponse>() {

			@Override
			public void onStart() {

				// Refresh and load more have their own indicators, so only the first load shows
				// the overlay.
				if (mLoadType == CONSTANT.LoadType.load_first)
					showProgressBar(mProgressLayout);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, OrderListResponse response) {
				super.onSuccess(statusCode, headers, responseString, response);
				if (CommonUtil.responseSuccess(response)) {
					if(response.getData() != null){
						if (mLoadType == CONSTANT.LoadType.load_more) {
							// End of data is judged before the new page is added: with 40 orders
							// held and a reported count of 40, mIsEnd turns true and the page is
							// still appended.
							if (mOrders.size() == response.getData().getCount()) {
								mBaseOnScrollListener.mIsEnd = true;
							}
						} else {
							// First load and refresh drop the old rows and reopen paging.
							mOrders.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}

						List<Order> addList = response.getData().getList();
						if (addList != null) {
							mOrders.addAll(addList);
						}
						if (mOrders.size() > 0) {
							mEmptyLayout.setVisibility(View.GONE);
						} else {
							mEmptyLayout.setVisibility(View.VISIBLE);
						}
						// Passing the same list with a refresh makes the adapter redraw every row.
						mOrderListAdapter.setData(mOrders);
					}
					
				} else {
					// A parsed reply that is not a success shows the server's message and leaves
					// the list unchanged.
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content,
					OrderListResponse errorResponse) {
				// The loading flag, footer and header are settled before the failure is passed to
				// the base handler.
				afterLoading();
				super.onFailure(statusCode, headers, error, content,
						errorResponse);
			}

			@Override
			protected OrderListResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, OrderListResponse.class);
			}
		};
		HttpManager.getInstance().getOrderList(BaseApplication.mUserNo, start, limit, null,
				null, responseHandler);
	}

	public void afterLoading() {
		mIsLoading = false;

		hideProgressBar(mProgressLayout);
		// After load more, the footer shows the no-more-data text once mIsEnd is set, and
		// otherwise goes back to idle.
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication
						.getResString(R.string.common_no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}
		
		if (mPullToRefreshListView != null) {
			// The pull header is closed one second later on a new Handler; the null check inside
			// runs again when the callback fires.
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

	@Override
	public void clear() {
	}

	public void onEventMainThread(Object event) {
		if (event instanceof UploadAvatarEvent) {

		} else if (event instanceof UpdateLoginStatusEvent) {

		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			// Only the container id is needed here; it reads as 0 if missing.
			mFragmentId = args.getInt("fragment_id");
		}
	}
}
