/*
 * Runs a school search screen. Before a search, and again whenever the text field is tapped, the
 * list shows saved "school" search history with a trailing clear row. A search then fetches
 * schools from the server page by page into the same PullToRefreshListView, switching its adapter
 * to the results. mLoadType and the base class's mIsLoading steer each request: getschoolList sets
 * mIsLoading, and afterLoading resets it on both success and failure. Picking a result posts a
 * SchoolEvent on EventBus and leaves the screen, unless the "position" argument is "seeSchool".
 */
package com.minobex.jiazhanghui.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.minobex.jiazhanghui.manager.SearchHistoryManager;
import com.minobex.jiazhanghui.mode.School;
import com.minobex.jiazhanghui.mode.SchoolEvent;
import com.minobex.jiazhanghui.mode.SearchHistory;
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
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

@SuppressLint("InflateParams")
@EFragment(R.layout.school_search)
public class SchoolListSearchFragment extends BaseFragment{

	/**
	 * Used as the fragment tag when add() puts this screen into the activity.
	 */
	static String TAG = "school_search";
	
	@ViewById(R.id.school_search_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.school_search_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.school_search_empty_layout)
	RelativeLayout mEmptyLayout;
	@ViewById(R.id.school_search_action)
	TextView mSearchTxt;
	@ViewById(R.id.school_search_ext)
	EditText mSearchExt;
	@ViewById(R.id.school_search_list)
	PullToRefreshListView mPullToRefreshListView;

	SchoolListAdapter mSchoolListAdapter;
	Handler mHandler;
	boolean isSearch;
	LayoutInflater mInflater;
	int mIndexMargin = CommonUtil.dip2px(6);
	/**
	 * True after the search action has run; it stays true until the text field is clicked, which
	 * also restores the action's blue colour.
	 */
	Boolean searchDone = false;
	/**
	 * False when onCreateView finds the views already built, so initView skips its one-time setup.
	 */
	boolean mIsFirstLoad = true;
	SearchHistoryAdapter mSearchHistoryAdapter;
	String mWord;
	/**
	 * Filled by setSearchHistoryData and handed to SearchHistoryAdapter as the same list object,
	 * so the adapter's clear row empties this list too.
	 */
	List<SearchHistory> mSearchHistory = new ArrayList<SearchHistory>();
	/**
	 * Holds all loaded result pages in order; its size is the offset for the next load_more
	 * request.
	 */
	List<School> mSchools = new ArrayList<School>() ;
	/**
	 * The "position" argument; it must be set before any result is tapped, because onItemClick
	 * calls equals on it.
	 */
	String schoolposition;

	/**
	 * Chosen before each getschoolList call: load_first (new search), load_refresh or load_more.
	 */
	CONSTANT.LoadType mLoadType;

	@StringRes(R.string.search_history_clear)
	String clearStr;

	BaseOnScrollListener mBaseOnScrollListener;

	/**
	 * Stores the container id and position under the keys initArgs reads back. It instantiates the
	 * generated SchoolListSearchFragment_ subclass, and it needs the current activity to be a
	 * BaseActivity, or the cast throws.
	 */
	public static void add(int containerViewId, String position) {
		Bundle args = new Bundle();
		CommonUtil.umengEvent("bind_stuno");
		args.putInt("fragment_id", containerViewId);
		args.putString("position", position);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, SchoolListSearchFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId,
				fragment, TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Paired with unregister in onDestroy; the empty onEventMainThread gives EventBus a
		// subscriber method to find.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// If the root view exists from an earlier creation, it is detached from its old parent so
		// it can be returned again. removeAllViews also removes any siblings in that parent.
		mIsFirstLoad = mRootLayout == null;
		if(mRootLayout != null){
			((ViewGroup)(mRootLayout.getParent())).removeAllViews();
		}

		return mRootLayout;
	}

	@AfterViews
	public void initView(){

		if (mIsFirstLoad) {

			// Setting even a null listener makes the root clickable, so taps on empty space are
			// consumed here instead of reaching views underneath.
			mRootLayout.setOnClickListener(null);

			mSchoolListAdapter = new SchoolListAdapter();
			mSchoolListAdapter.setActionCallBack(new SchoolListAdapter.ActionCallBack() {
				@Override
				public void onItemClick(int position, School schoollist) {
					// Under "seeSchool", tapping a result does nothing.
					if (! schoolposition.equals("seeSchool")) {
							// The index refers to mSchools, so the adapter must be given this same
							// list, as the success handler does.
							String schoolId = mSchools.get(position).schId;
							EventBus.getDefault().post(new SchoolEvent(schoolId,mSchools.get(position).schName));
							backAction(mFragmentId);
							backAction(mFragmentId, mBaseActivity.getTopFragment());
					}
				}

				@Override
				public void onAvatorClick(long teachId) {

				}
			});

			// Pull gestures are off; further pages are loaded by the scroll listener's loadMore
			// callback.
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

			mSearchHistoryAdapter = new SearchHistoryAdapter();
			mSearchHistoryAdapter.setAdatperCallBack(new SearchHistoryAdapter.AdapterCallBack() {
				@Override
				public void onViewClick(String name) {
					mSearchExt.setText(name);
					searchAction();

				}
			});


			mSearchExt.setFocusable(true);
			mSearchExt.setFocusableInTouchMode(true);
			mSearchExt.requestFocus();
			// On first creation mWord is null, which TextView shows as empty text.
			mSearchExt.setText(mWord);
			setSearchHistoryData();

			mSearchExt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSearchExt.setFocusable(true);
					searchDone = false ;
					mSearchTxt.setTextColor(BaseApplication.getResColor(R.color.blueColor));
					setSearchHistoryData();
				}
			});

			// A null KeyEvent means the keyboard's action button was pressed; hardware key events
			// are ignored. Returning false leaves default handling in place.
			mSearchExt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

						if (event == null) {
							searchAction();
						}


					return false;
				}
			});
			
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					showSoftKeyBoard(mSearchExt, true);
				}
			}, 300);

			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
				@Override
				public void loadMore() {
					// Drops a scroll-triggered page request while another request is still
					// running.
					if (mIsLoading) {
						return;
					}
					mPullToRefreshListView.startLoadMore();

					mLoadType = CONSTANT.LoadType.load_more;
					getschoolList();
				}
			});

			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {

					mLoadType = CONSTANT.LoadType.load_refresh;
					getschoolList();
				}
			});




		}
	}

	@Click(R.id.search_back)
	public void back(){
		backAction(mFragmentId);
		showSoftKeyBoard(mSearchExt, false);
	}

	@Click(R.id.school_search_action)
	public void search() {
		// searchDone blocks repeated taps on the search action until the text field is clicked again.
		// The gray colour marks it as used.
		if( ! searchDone ){
			mSearchTxt.setTextColor(BaseApplication.getResColor(R.color.text_color_gray));
			searchAction();
			searchDone = true ;
		}
	}

	/**
	 * The clear row is a SearchHistory named with the clear string and time 0, and it is added
	 * only when history is not empty. The adapter recognises it by that name. The history adapter
	 * replaces whatever adapter the list held.
	 */
	public void setSearchHistoryData() {
		mSearchHistory = SearchHistoryManager.getInstance()
				.queryByField("type",
						"school");
		if (mSearchHistory != null && mSearchHistory.size() > 0) {
			SearchHistory clearObj = new SearchHistory(
					clearStr, 0,
					"school");
			mSearchHistory.add(clearObj);
		}
		mPullToRefreshListView.setAdapter(mSearchHistoryAdapter);
		mSearchHistoryAdapter.setData(mSearchHistory);
	}

	/**
	 * 获取院校数据
	 */
	private void getschoolList() {

		if (! mIsLoading) {
			// Paging by offset: first and refresh loads use start 0, then load_more asks from the
			// rows already shown, so a failed page is asked again. limit stays at pageSize.
			if(mLoadType == CONSTANT.LoadType.load_more){
				start = mSchools.size();
			}else{
				start =0;
				limit = pageSize;
			}

			// Set before the request is sent, so searchAction and loadMore ignore calls until
			// afterLoading resets it.
			mIsLoading = true;

			ResponseHandlerInterface response = new BaseListJsonHandler<SchoolListResponse>() {

				@Override
				public void onStart() {


					// Only a fresh search shows the full-screen progress layout; load_more uses
					// the list footer instead.
					if (mLoadType == CONSTANT.LoadType.load_first) {
						showProgressBar(mProgressLayout);
					}

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, SchoolListResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);

					if (CommonUtil.responseSuccess(response)) {

						// With null data the shown list is left unchanged, but afterLoading still
						// runs below.
						if (response.getData() != null) {

							if (mLoadType == CONSTANT.LoadType.load_more) {

								// The size is checked before the new page is appended, so the end
								// is found one request late. With a count of 45, pages at 0, 20
								// and 40 hold 45 items, and the request at 45 then sets mIsEnd.
								if (mSchools.size() == response.getData().getCount()) {
									mBaseOnScrollListener.mIsEnd = true;
								}
							} else {
								// A first load or refresh replaces the results and allows paging
								// again.
								mSchools.clear();
								mBaseOnScrollListener.mIsEnd = false;
							}


							List<School> list = response.getData().getList();

							if (list != null) {
								mSchools.addAll(list);
							}

							// Switches the list from history to results on every successful page.
							mPullToRefreshListView.setAdapter(mSchoolListAdapter);

							// Example: a search that returns an empty list leaves mSchools empty,
							// so the empty layout is shown.
							if (mSchools.size() > 0) {
								mEmptyLayout.setVisibility(View.GONE);
							} else {
								mEmptyLayout.setVisibility(View.VISIBLE);
							}

							// The adapter receives mSchools itself, which keeps onItemClick's
							// positions valid.
							mSchoolListAdapter.setData(mSchools);
						}

					} else {
						BaseApplication.showToast(response.getErrMsg());
					}

					afterLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  Throwable throwable, String rawJsonData,
									  SchoolListResponse errorResponse) {

					afterLoading();

					super.onFailure(statusCode, headers, throwable, rawJsonData,
							errorResponse);
				}

				@Override
				protected SchoolListResponse parseResponse(String rawJsonData,
														   boolean isFailure) throws Throwable {

					// The same Gson parse is used for success and failure bodies.
					return mGson.fromJson(rawJsonData, SchoolListResponse.class);

				}
			};

			// mWord is sent as the search keyword, together with the paging offset and limit
			// worked out above.
			HttpManager.getInstance().getSchoolList(BaseApplication.mUserNo,start, limit, mWord, null,
					response);
		}
	}

	public void afterLoading() {
		mIsLoading = false;

		hideProgressBar(mProgressLayout);

		// After load_more, the footer shows the no-more-data text once mIsEnd is set; otherwise it
		// stops its spinner.
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView.endLoadMore(BaseApplication
						.getResString(R.string.no_more_data));
			} else {
				mPullToRefreshListView.stopLoadMore();
			}
		}


		if (mPullToRefreshListView != null) {

			// The refresh header is completed one second later; the view is checked again because
			// it may be gone by then.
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


	public void searchAction() {
		// A search started while a request is running is dropped, though search() has already
		// greyed the action.
		if (mIsLoading) {
			return;
		}
		mSearchExt.clearFocus();
		mSearchExt.requestFocus();
		showSoftKeyBoard(mSearchExt, false);
		// Only non-empty words are saved to history, stamped with the current time; an empty word
		// still triggers a search.
		mWord= mSearchExt.getText().toString();
		if (!TextUtils.isEmpty(mWord)) {
			SearchHistory searchHistory = new SearchHistory(mWord,
					System.currentTimeMillis(), "school");
			SearchHistoryManager.getInstance().insertOrUpdate(searchHistory);
		}
		// load_first resets paging to offset 0 and shows the progress layout.
		mLoadType = CONSTANT.LoadType.load_first;
		getschoolList();

	}

	public void onEventMainThread(Object object) {
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	public void clear() {
		// Hides the keyboard when the base class calls clear().
		showSoftKeyBoard(mSearchExt, false);
	}

	@Override
	public void initArgs(Bundle args) {
		// With null args, mFragmentId keeps its old value and schoolposition stays null.
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			schoolposition = args.getString("position");
		}
	}
}
