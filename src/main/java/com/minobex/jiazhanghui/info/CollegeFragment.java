/*
 * Shows a paged list of colleges that match a set of query conditions, with pull-to-refresh and
 * scroll-to-load-more. The static add method packs the container id, condition text, school name
 * and QueryEvent into arguments, and initArgs reads them back. initView wires the adapter and
 * listeners once and schedules the first fetch. Every fetch goes through getCollegeList, which
 * sets mIsLoading, derives start and limit from mLoadType and sends the filters; its response
 * handler rebuilds or extends mColleges, and afterLoading clears the flag and settles the list UI.
 * mLoadType is shared between the trigger and the response handler, so it must not change while a
 * request is in flight.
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
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.BaseOnScrollListener;
import com.minobex.jiazhanghui.base.CONSTANT.LoadType;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.QueryEvent;
import com.minobex.jiazhanghui.info.CollegeAdapter.AdapterCallBack;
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

@EFragment(R.layout.college)
public class CollegeFragment extends BaseFragment {

	static final String TAG = "college";

	@ViewById(R.id.college_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.college_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.college_empty_view)
	RelativeLayout mEmptyLayout;
	@ViewById(R.id.list_empty_view_empty_txt)
	TextView mEmptyTxt;
	@ViewById(R.id.college_list)
	PullToRefreshListView mPullToRefreshListView;
	@ViewById(R.id.college_header_condition)
	TextView mConditions;
	@ViewById(R.id.college_title)
	TextView mTitleTxt;
	@ViewById(R.id.college_header_layout)
	RelativeLayout mConditionsLayout;

	/**
	 * Container view id this fragment was added into; the detail and query screens open into the
	 * same container, and back actions use it.
	 */
	private int mFragmentId;
	/**
	 * Kind of fetch in progress, set before each getCollegeList call and read again by the
	 * response handler and afterLoading to decide whether to replace or append rows.
	 */
	LoadType mLoadType;
	BaseOnScrollListener mBaseOnScrollListener;
	Handler mHandler;
	/**
	 * True only when the view was freshly inflated, so initView sets everything up once and a
	 * recreated view keeps its adapter, listeners and rows.
	 */
	boolean mIsFirstLoad = true;
	CollegeAdapter mCollegeAdapter;
	private String schoolName = null;
	private String mCondition;
	/**
	 * Backing list handed to the adapter; cleared on first load and refresh, appended to on
	 * load-more, and its size is the next load-more offset.
	 */
	List<College> mColleges = new ArrayList<College>();
	LayoutInflater mInflater;
	private QueryEvent mQueryEvent;

	/**
	 * Creates the generated CollegeFragment_ subclass with these arguments and adds it to the
	 * current activity's container viewId under the "college" tag.
	 */
	public static void add(int viewId, String condition, QueryEvent queryEvent, String name) {
		Bundle bun = new Bundle();
		bun.putInt("fragment_id", viewId);
		bun.putString("condition", condition);
		bun.putString("name", name);
		bun.putSerializable("query_event", queryEvent);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, CollegeFragment_.class.getName(), bun);
		((BaseActivity) BaseApplication.mCurrentActivity).add(viewId, fragment, TAG);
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
		// Reuse the already inflated layout when the fragment view is recreated
		mIsFirstLoad = mRootLayout == null;
		// A reused root still belongs to its previous container, and a view can have only one
		// parent, so it is detached before being returned.
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		// On first creation this returns null, which lets the annotation-generated subclass
		// inflate R.layout.college.
		return mRootLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void clear() {

	}

	@Override
	public void initArgs(Bundle bundle) {
		if (bundle != null) {
			mFragmentId = bundle.getInt("fragment_id");
			schoolName = bundle.getString("name");
			mCondition = bundle.getString("condition");
			mQueryEvent = (QueryEvent) bundle.getSerializable("query_event");
		}
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			mRootLayout.setOnClickListener(null);
			// The conditions header stays at its layout default and is made visible only when a
			// non-empty condition text was passed.
			if (!TextUtils.isEmpty(mCondition)) {
				mConditions.setText(mCondition);
				mConditionsLayout.setVisibility(View.VISIBLE);
			}
			mCollegeAdapter = new CollegeAdapter();
			mPullToRefreshListView.setAdapter(mCollegeAdapter);
			mCollegeAdapter.setAdatperCallBack(new AdapterCallBack() {
				@Override
				public void onItemClick(College college, int pos) {
					// Tapping a row opens that college's detail screen in the same container,
					// keyed by its unId.
					CollegeDetailFragment.add(mFragmentId, college.unId);
				}
			});
			mLoadType = LoadType.load_first;
			// The first fetch is posted 300 ms later; mLoadType is already load_first, so onStart
			// shows the full progress layout.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getCollegeList();
				}
			}, 300);
			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
				@Override
				public void loadMore() {
					// Returning here, and not only inside getCollegeList, keeps mLoadType from
					// being switched while a request runs, which would make its response apply the
					// wrong replace-or-append rule.
					if (mIsLoading) {
						return;
					}
					mPullToRefreshListView.startLoadMore();
					mLoadType = LoadType.load_more;
					getCollegeList();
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
					mLoadType = LoadType.load_refresh;
					getCollegeList();
				}
			});
		}

	}

	public void initHeaderView() {
		mPullToRefreshListView.getRefreshableView().addHeaderView(mInflater.inflate(R.layout.college_header, null));

	}

	private void getCollegeList() {
		if (mIsLoading) {
			return;
		}
		// Load-more starts after the rows already shown and keeps the previous limit. First load and
		// refresh restart at offset 0. For example, with a page size of 20, load-more calls
		// request offsets 20, 40, 60 and so on.
		if (mLoadType == LoadType.load_more) {
			start = mColleges.size();
		} else {
			start = 0;
			limit = pageSize;
		}
		mIsLoading = true;
		BaseListJsonHandler<CollegeListResponse> rep = new BaseListJsonHandler<CollegeListResponse>() {
			@Override
			public void onStart() {
				// Only the first load shows the progress layout; refresh and load-more use the
				// list's own indicators.
				if (mLoadType == LoadType.load_first) {
					showProgressBar(mProgressLayout);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CollegeListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					if (response.getData() != null) {
						if (mLoadType == LoadType.load_more) {
							// The end check compares the rows held before this page is added with
							// the server's total. With a count of 45, a load-more after 40 rows
							// sees 40 ≠ 45 and appends 5; the next load-more sees 45 = 45 and
							// marks the end.
							if (mColleges.size() == response.getData().getCount()) {
								mBaseOnScrollListener.mIsEnd = true;
							}
						} else {
							// First load and refresh replace every row and allow load-more again.
							mColleges.clear();
							mBaseOnScrollListener.mIsEnd = false;
						}
						List<College> list = response.getData().getList();
						if (list != null) {

							mColleges.addAll(list);
						}
						if (mColleges.size() > 0) {
							mEmptyLayout.setVisibility(View.GONE);
						} else {
							mEmptyLayout.setVisibility(View.VISIBLE);
							mEmptyTxt.setText(R.string.null_query_message);
						}
						mCollegeAdapter.setData(mColleges);
					}
				} else {
					// A non-success response keeps the current rows and only shows the server's
					// message.
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CollegeListResponse errorResponse) {
				// afterLoading runs before the superclass handling, so the loading flag and
				// indicators are reset on failure as well.
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			protected CollegeListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, CollegeListResponse.class);
			}
		};
		// Each filter selected in the QueryEvent adds one condition built from its queryName and
		// its code as a string; unselected filters are left out of the request.
		List<Conds> conds = new ArrayList<Conds>();
		if (mQueryEvent.mSelectSchoolType != null) {
			conds.add(new Conds(mQueryEvent.mSelectSchoolType.queryName, String.valueOf(mQueryEvent.mSelectSchoolType.code)));
		}

		if (mQueryEvent.mSelectProvince != null) {
			conds.add(new Conds(mQueryEvent.mSelectProvince.queryName, String.valueOf(mQueryEvent.mSelectProvince.code)));
		}

		if (mQueryEvent.mSelectProperty != null) {
			conds.add(new Conds(mQueryEvent.mSelectProperty.queryName, String.valueOf(mQueryEvent.mSelectProperty.code)));
		}

		if (mQueryEvent.mSelectSpecials != null) {
			conds.add(new Conds(mQueryEvent.mSelectSpecials.queryName, String.valueOf(mQueryEvent.mSelectSpecials.code), 2));
		}

		HttpManager.getInstance().getCollegeList(BaseApplication.mUserNo, start, limit, schoolName, conds, rep);
	}

	public void afterLoading() {
		// Clearing the flag here, on both success and failure, is what lets the next refresh or
		// load-more through.
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		// endLoadMore shows the no-more-data text, while stopLoadMore only ends the footer state
		// so further scrolling can request another page.
		if (mLoadType == LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}

		if (mPullToRefreshListView != null) {
			// onRefreshComplete is delayed by one second on a new Handler, and the list is checked
			// for null again when the task runs.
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

	@Click({ R.id.college_title_back, R.id.college_header_condition })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.college_title_back:
			backAction(mFragmentId);
			break;
		// The condition header closes this list and reopens the query screen with the same
		// QueryEvent and school name so the filters can be changed.
		case R.id.college_header_condition:
			backAction(mFragmentId);
			CollegeQueryFragment.add(mFragmentId, mQueryEvent, schoolName);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
