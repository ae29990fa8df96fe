/*
 * Shows a pull-to-refresh list of exams for the se_id passed to add and the school of the current
 * bind info, under a subtitle built from that bind info, with a share action. add packs the title,
 * se_id and container id into a Bundle that initArgs reads back. On the first view creation only,
 * initView wires the adapter, the refresh listener and the share icon, then posts the first fetch
 * 300 ms later. getExamList sets the paging window from mLoadType. Its handler replaces or appends
 * to mExams, records the share URL and calls afterLoading to clear the loading state. Tapping a
 * point row opens ExamPointDetailFragment for that exam.
 */
package com.minobex.jiazhanghui.subscribe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.minobex.jiazhanghui.mode.BindInfo;
import com.minobex.jiazhanghui.mode.Exam;
import com.minobex.jiazhanghui.mode.ExamItem;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.response.ExamListResponse;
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

@SuppressLint("InflateParams")
@EFragment(R.layout.exam_list)
public class ExamListFragment extends BaseFragment {
	/**
	 * Used as the fragment tag when add hands the fragment to the activity.
	 */
	static final String TAG = "exam_list";
	@ViewById(R.id.exam_list_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.exam_list_progress)
	RelativeLayout mProgressLayout;
	@ViewById(R.id.exam_list_listview)
	PullToRefreshListView mPullToRefreshListView;
	
	@ViewById(R.id.exam_list_title)
	TextView mTitleTxt;
	@ViewById(R.id.exam_list_sub_title)
	TextView mSubTitle;
	@ViewById(R.id.exam_list_title_share)
	ImageView mShareIcon;
	
	/**
	 * Recomputed in onCreateView; initView does its one-time setup only while this is true.
	 */
	boolean mIsFirstLoad = true;
	BaseOnScrollListener mBaseOnScrollListener;
	Handler mHandler;
	LayoutInflater mInflater;
	ExamAdapter mExamListAdapter;
	/**
	 * Drives paging and the spinner. load_first and load_refresh reset start to 0 and replace
	 * mExams, load_more advances start and appends, and only load_first shows the progress
	 * overlay.
	 */
	CONSTANT.LoadType mLoadType;
	String mTitleStr;
	/**
	 * The same list instance is passed to the adapter on every setData, so adapter positions match
	 * indexes here; onPointClick relies on that.
	 */
	List<Exam> mExams = new ArrayList<Exam>();
	BindInfo bindInfo = new BindInfo();
	int mSeId;
	String examName;
	
	/**
	 * Overwritten by each successful response with data; the share icon only calls share() when it
	 * is non-empty.
	 */
	String mShareUrl;
	Dialog mShareDialog;
	LinearLayout mDialogView;
	
	
	
	/**
	 * containerViewId is used both as the container and as the stored fragment_id that back() and
	 * the detail fragment use. BaseApplication.mCurrentActivity must be a BaseActivity or the cast
	 * throws.
	 */
	public static void add(int containerViewId, String title,int seId) {
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putInt("se_id", seId);
		data.putInt("fragment_id", containerViewId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, ExamListFragment_.class.getName(), data);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Registration here is paired with unregister in onDestroy, so events reach
		// onEventMainThread for the fragment's whole life.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InlinedApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// reuse the already built layout when the view is created again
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

	@SuppressLint("InlinedApi")
	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// Setting any click listener, even null, makes the root clickable, so taps on empty
			// areas are consumed here.
			mRootLayout.setOnClickListener(null);
			mTitleTxt.setText(mTitleStr);
			
			// The subtitle is user name, sex, school, grade and class joined by single spaces. A
			// missing sex, grade or class leaves an empty slot between the spaces.
			if(BaseApplication.mCurrentBindInfo != null){
				// Example: user "A", no sex, school "S", grade "3", class "2" gives "A  S 3 2",
				// with two spaces where the sex would be.
				StringBuffer sbText = new StringBuffer();
				String sex="";
				if(BaseApplication.mCurrentBindInfo.sex != null){
					sex = BaseApplication.mCurrentBindInfo.sex.text;
				}
				sbText.append(BaseApplication.mCurrentBindInfo.userName)
						.append(" ")
						.append(sex)
						.append(" ")
						.append(BaseApplication.mCurrentBindInfo.schName)
						.append(" ")
						.append(BaseApplication.mCurrentBindInfo.grade == null ? "":BaseApplication.mCurrentBindInfo.grade.text)
						.append(" ")
						.append(BaseApplication.mCurrentBindInfo.classes == null ? "":BaseApplication.mCurrentBindInfo.classes.text);
				mSubTitle.setText(sbText.toString());
			}
			

			mExamListAdapter = new ExamAdapter();
			mPullToRefreshListView.setAdapter(mExamListAdapter);
			
			mExamListAdapter.setAdatperCallBack(new ExamAdapter.AdapterCallBack() {
				
				@Override
				public void onPointClick(ExamItem item, int position) {
					// The exam name is looked up by adapter position, so rows must stay one-to-one
					// with mExams.
					examName = mExams.get(position).name;
					ExamPointDetailFragment.add(mFragmentId, mSeId, item.edId, examName, item.subject.text);
				}
			});
			
			mLoadType = CONSTANT.LoadType.load_first;
			// mLoadType is set to load_first just before this so the delayed fetch shows the
			// progress overlay and resets paging.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getExamList();
				}
			}, 300);

			// This listener holds the mIsEnd flag that the success handler sets and afterLoading
			// reads.
			mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
				@Override
				public void loadMore() {
					
				}
			});
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			// A pull-down refetches from start 0, and onSuccess then clears mExams before adding
			// the new rows.
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					mLoadType = CONSTANT.LoadType.load_refresh;
					getExamList();
				}
			});
			
			mShareIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(mShareUrl)){
						share();
					}else{
						BaseApplication.showToast("分享url不能为空");
					}
				}
			});
		}
	}
	
	public void share() {
		String shareImg = null;
		// The dialog and its view are inflated once and reused for later shares.
		if(mShareDialog == null){
			mDialogView = (LinearLayout)mInflater.inflate(R.layout.share_pop, null);
			mShareDialog = buildAlertDialog(mDialogView,CommonUtil.dip2px(20));
		}
		// Sharing needs the dialog to be closed and at least one exam loaded. Example: title
		// "Math" and first exam "Midterm" give the share title "[Math]:Midterm", with the first
		// exam's content as its text.
		if(!mShareDialog.isShowing() && mExams != null && mExams.size() > 0){
			CommonUtil.showShareDialog(0,mDialogView,mShareDialog, mInflater, shareImg,"["+ mTitleStr+"]:" + mExams.get(0).name, mExams.get(0).content, mShareUrl);
		}
    }
	

	@Click(R.id.exam_list_back)
	public void back() {
		backAction(mFragmentId);
	}


	/**
	 * With pageSize 10, a first load or refresh asks for start 0 and limit 10, and two load_more
	 * calls ask for start 10 and then 20 with the same limit. The request is only sent when a bind
	 * info is present; otherwise neither handler runs and afterLoading is not called.
	 */
	private void getExamList() {
		if (mLoadType == CONSTANT.LoadType.load_more) {
			start += pageSize;
		} else {
			start = 0;
			limit = pageSize;
		}
		mIsLoading = true;
		ResponseHandlerInterface response = new BaseListJsonHandler<ExamListResponse>() {
			@Override
			public void onStart() {
				// Refresh and load-more show no overlay; only the initial load does.
				if(mLoadType == CONSTANT.LoadType.load_first){
					showProgressBar(mProgressLayout);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, ExamListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					if(response.getData() != null){
						mShareUrl = response.getData().shareUrl;
						if (mLoadType == CONSTANT.LoadType.load_more) {
							// The size is compared before this page is appended. Example: with
							// count 25 and 25 rows already held, a further load_more marks the
							// end.
							if (mExams.size() == response.getData().getCount()) {
								mBaseOnScrollListener.mIsEnd = true;
							}
						} else {
							// Non-paging loads drop the old rows first, so a refresh replaces the
							// list rather than duplicating it.
							mExams.clear();
						}
						List<Exam> examList = response.getData().getList();
						if (examList != null) {
							mExams.addAll(examList);
						}
						mExamListAdapter.setData(mExams);
					}
				} else {
					// An unsuccessful response only shows the server message and leaves mExams as
					// it was; afterLoading still runs below.
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ExamListResponse errorResponse) {
				// Loading state is cleared before the base failure handling runs.
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}
			
			@Override
			protected ExamListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, ExamListResponse.class);
			}
		};
		
		// Sent empty, so the request carries no filter conditions.
		List<Conds> list = new ArrayList<Conds>();
		
		if(BaseApplication.mCurrentBindInfo != null){
			HttpManager.getInstance().getExamList(BaseApplication.mUserNo,
					BaseApplication.mCurrentBindInfo.schId, mSeId, start, limit, null, list,response);
		}
	}
	

	/**
	 * Clears the loading flag and overlay. For load_more, the footer shows the no-more-data text
	 * once mIsEnd is set, and otherwise just stops. The refresh header is completed one second
	 * later, and the list is null-checked again when that delayed task runs.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
		if (mLoadType == CONSTANT.LoadType.load_more) {
			if (mBaseOnScrollListener.mIsEnd) {
				mPullToRefreshListView
						.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
			}else{
				mPullToRefreshListView.stopLoadMore();
			}
		}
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
	 * Because the parameter type is Object, EventBus delivers every event posted on the default
	 * bus here on the main thread; both recognised types currently take no action.
	 */
	public void onEventMainThread(Object msgEvent) {
		if (msgEvent instanceof UploadAvatarEvent) {
		} else if (msgEvent instanceof UpdateLoginStatusEvent) {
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

	/**
	 * Reads the keys written by add. With a null Bundle, the fields keep their defaults: se_id 0
	 * and a null title.
	 */
	@Override
	public void initArgs(Bundle data) {
		if (data != null) {
			mFragmentId = data.getInt("fragment_id");
			mTitleStr = data.getString("title");
			mSeId = data.getInt("se_id");
		}
	}



}
