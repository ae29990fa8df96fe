/*
 * Shows the logged-in user's photo history as a pull-to-refresh list with paging, an empty-state
 * layout and a progress view for the first load. Every load goes through gettakepic_photolistList,
 * and mLoadType chooses how it behaves. The first load (delayed after the views are bound), pull
 * to refresh, scroll-to-bottom load-more and the login-status event each set mLoadType before
 * calling it. mIsLoading keeps requests from overlapping and is cleared in afterLoading on both
 * success and failure. The fragment and its adapter share one list, mtakepic_photolists, which the
 * response handler clears or appends to before handing it back. Tapping a row opens one of two
 * detail fragments in the same container.
 */
package com.minobex.jiazhanghui.camera;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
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
import com.minobex.jiazhanghui.login.NeedLoginFragment;
import com.minobex.jiazhanghui.mode.TakePic;
import com.minobex.jiazhanghui.mode.response.TakepicListResponse;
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

@EFragment(R.layout.camera_photolist)
public class TakePhotoListFragment extends NeedLoginFragment{
	
	CONSTANT.LoadType mLoadType;
	LayoutInflater mInflater;
	static final String TAG="takepic_photolist";
	boolean mIsFirstLoad=true;
	int itemState;
	Boolean theflag;
	@ViewById(R.id.takepic_photolist_root)
	RelativeLayout mRootLayout;
	
	@ViewById(R.id.takepic_photolist_list)
	PullToRefreshListView mPullToRefreshListView;
	private  TakePhotoListAdapter mtakepic_photolistListAdapter;
	
	@ViewById(R.id.camera_list_empty_layout)
	RelativeLayout mEmptyLayout;
	
	@ViewById(R.id.takepic_photolist_progress)
	RelativeLayout mProgressLayout;
	
	
	@ViewById(R.id.takepic_photolist_title)
	TextView mTitleTxt;
	
	
	Handler mHandler;
	
	List<TakePic> mtakepic_photolists=new ArrayList<TakePic>();
	/**
	 * Its mIsEnd flag records that no further pages exist, and its loadMore callback, set in
	 * initView, asks for the next page.
	 */
	BaseOnScrollListener mBaseOnScrollListener;
	
	/**
	 * 
	 * @param containerViewId
	 * @param flag
	 */
	public static void add(int containerViewId,Boolean flag) {

		// Always builds a new instance. flag decides, in actionClick, whether the back button
		// leaves the activity.
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id",containerViewId);
		bundle.putBoolean("flag", flag);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				TakePhotoListFragment_.class.getName(),bundle);
		((BaseActivity)BaseApplication.mCurrentActivity).add(containerViewId,fragment, TAG);
	}
	
	
	/**
	 * Like add, but under a different tag and with no flag, so initArgs reads false and back stays
	 * within the container.
	 */
	public static void add1(int containerViewId) {

		Bundle bundle = new Bundle();
		bundle.putInt("fragment_id",containerViewId);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext,
				TakePhotoListFragment_.class.getName(),bundle);
		((BaseActivity)BaseApplication.mCurrentActivity).add(containerViewId,fragment, "takepic_photolist1");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler=new Handler();
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mInflater=inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout=="+mRootLayout);
		mIsFirstLoad=(mRootLayout==null);
		if(mRootLayout!=null){
			((ViewGroup)mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}
	
	@Click({R.id.back_to_camera,R.id.setting_back})
	public void actionClick(View v){
		switch(v.getId()){
		case R.id.setting_back:
			// theflag is false when the arguments carried no flag, because getBoolean then returns
			// false. Only a true flag finishes this activity and opens the detail activity.
			if(theflag){
				getActivity().finish();
				TakePhotoDetailActivity.show();
			}else{
				backAction(mFragmentId);
			}
			
			break;
		case R.id.back_to_camera:
			TakePicActivity.show();
			break;
		}
	}
	
	@Override
	public void clear() {
			
	}
	
    @Override
    public void onStart() {
        super.onStart();
    }
	
	@AfterViews
	public void initView(){
		// On a rebuilt view the kept root, adapter and listeners are still in place, so setup and
		// the first load run once per fragment instance.
		if(mIsFirstLoad){
			mRootLayout.setOnClickListener(null);
		
			mtakepic_photolistListAdapter=new TakePhotoListAdapter();
			mPullToRefreshListView.setAdapter(mtakepic_photolistListAdapter);
			mtakepic_photolistListAdapter.setAdatperCallBack(new TakePhotoListAdapter.AdapterCallBack() {
				
				@Override
				public void onAvatorClick(TakePic takePic, int position) {
					itemState = takePic.status.getKey();
					// status 3 opens the finished report, any other status the review page
					if(itemState != 3){
						TakePhotoPassOrNotFragment.add(mFragmentId, takePic.spId);
					}else{
						TakePhotoSuccessFragment.add(mFragmentId, takePic.spId, takePic.reportUrl);
					}
				}
			});
			mLoadType=CONSTANT.LoadType.load_first;
			// The first request starts 300 ms after the views are bound.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					gettakepic_photolistList();
				}
			}, 300);
			
			mBaseOnScrollListener=new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {
				
				@Override
				public void loadMore() {
					// Returning before mLoadType changes keeps the type of the running request,
					// which its handler and afterLoading read.
					if (mIsLoading) {
						return;
					}
					mPullToRefreshListView.startLoadMore();
					// Must be set before the request so that start moves past the rows already shown.
					mLoadType=CONSTANT.LoadType.load_more;
					gettakepic_photolistList();
				}
			});
			mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);
			
			mPullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
								if (mIsLoading) {
									return;
								}
								mLoadType=CONSTANT.LoadType.load_refresh;
								gettakepic_photolistList();
							
						}
					});		
		}
	}
	
	public void takePhoto(){
		TakePicActivity.show();
		return;
	}
	
	@Override
	public void initArgs(Bundle bundle) {
		if(bundle!=null){
			mFragmentId=bundle.getInt("fragment_id");
			theflag = bundle.getBoolean("flag");
			// When arguments arrive after the adapter exists, the list is redrawn with the rows it
			// already holds.
			if(mtakepic_photolistListAdapter != null && mtakepic_photolists != null){
				mtakepic_photolistListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void gettakepic_photolistList() {
		if (mIsLoading) {
			return;
		}
		if(mLoadType==CONSTANT.LoadType.load_more){
			// The first load or a refresh asks from start 0, and each load-more from the rows
			// already shown, so a page that failed is asked again. The limit stays at pageSize.
			start=mtakepic_photolists.size();
		}else{
			start=0;
			limit=pageSize;
			// A full reload clears the end flag so scrolling can ask for more pages again.
			mBaseOnScrollListener.mIsEnd=false;
		}
		// Set before the request is sent; afterLoading clears it.
		mIsLoading = true;

		ResponseHandlerInterface response = new BaseFragment.BaseListJsonHandler<TakepicListResponse>(){
			@Override
			public void onStart() {
				// Only the first load shows the progress overlay. Refresh and load-more rely on
				// the list's own indicators.
				if(mLoadType==CONSTANT.LoadType.load_first){
					showProgressBar(mProgressLayout);
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, TakepicListResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					if(response.getData()!=null){
						if(mLoadType==CONSTANT.LoadType.load_more){
							// The check compares the rows already held with the server's count
							// before the new page is added. With a count of 20 and 20 rows held,
							// mIsEnd is set and afterLoading shows the no-more-data text.
							if(mtakepic_photolists.size()==response.getData().getCount()){
								mBaseOnScrollListener.mIsEnd=true;
							}
						}else{
							// Any result other than load-more replaces the rows instead of
							// appending to them.
							mtakepic_photolists.clear();
						}
						List<TakePic> list = response.getData().getList();
						LogUtil.d("totolist"+list);
						if(null!=list){
							mtakepic_photolists.addAll(list);
						}
						
						if (mtakepic_photolists.size()>0) {
							mEmptyLayout.setVisibility(View.GONE);
						}else{
							mEmptyLayout.setVisibility(View.VISIBLE);
						}
						
						// Passes the same shared list back, which makes the adapter notify the
						// list view.
						mtakepic_photolistListAdapter.setData(mtakepic_photolists);
					}
				}else{
					// On an error response the rows already shown are kept.
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}
			
			@Override 
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					TakepicListResponse errorResponse) {
				// The loading state is reset before the base handler runs, so a failed request
				// does not block later ones.
				afterLoading();
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

			@Override
			protected TakepicListResponse parseResponse(
					String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData,
						TakepicListResponse.class);
			}
		};
		HttpManager.getInstance().getTakePicList(BaseApplication.mUserNo,1,start, limit, null, null,response);
	}
	
	/**
	 * Called after every response, whether it succeeded or failed.
	 */
	public void afterLoading(){
    	mIsLoading = false;
    	hideProgressBar(mProgressLayout);
    	// Only load-more changes the footer: it either shows the no-more-data text or just stops
    	// the indicator.
    	if(mLoadType==CONSTANT.LoadType.load_more){
    		if(mBaseOnScrollListener.mIsEnd){
    			mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
    		}else{
    			mPullToRefreshListView.stopLoadMore();
    		}
    	}
		if(mPullToRefreshListView!= null){
			// The pull-to-refresh header is closed one second later through a new Handler, and the
			// view is checked again when the task runs.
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
    
    public void onEventMainThread(UpdateLoginStatusEvent event) {
    	// A login change reloads from the start. If a request is already running, this call is
    	// dropped by the mIsLoading check.
    	mLoadType = CONSTANT.LoadType.load_refresh;
    	gettakepic_photolistList();
    }	
    
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Returns true for every key, so no key event goes further; only the back key acts.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backAction(mFragmentId);
		}
		return true;
	}

}
