/*
 * Shows the knowledge-point text for one exam detail. The subtitle joins the exam name, the
 * subject and a localized suffix, and the body comes from one request keyed by se_id and ed_id.
 * add stores those values in the Bundle that initArgs reads. On the first view creation only,
 * initView sets the subtitle and posts getExamPointList 300 ms later. The response handler writes
 * data.content into the content view and calls afterLoading to hide the progress overlay.
 */
package com.minobex.jiazhanghui.subscribe;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.mode.response.ExamPointListResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@SuppressLint("InflateParams")
@EFragment(R.layout.exam_point_detail)
public class ExamPointDetailFragment extends BaseFragment {
	static final String TAG = "exam_point_detail";
	@ViewById(R.id.exam_point_detail_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.exam_point_detail_progress)
	RelativeLayout mProgressLayout;
	
	@ViewById(R.id.exam_point_detail_title)
	TextView mTitleTxt;
	@ViewById(R.id.exam_point_detail_content)
	TextView mContentTxt;
	@ViewById(R.id.exam_point_detail_sub_title)
	TextView mSubTitleTxt;
	
	boolean mIsFirstLoad = true;
	Handler mHandler;
	LayoutInflater mInflater;
	int mEdId;
	private int mSeId;
	String mSubject;
	String mExamName;
	
	
	
	/**
	 * seId comes before edId here. ExamListFragment passes mSeId, the item's edId, the exam name
	 * and the subject text in that order. containerViewId is stored as fragment_id, which back()
	 * uses.
	 */
	public static void add(int containerViewId,int seId, int edId,    String name,String subject) {
		Bundle data = new Bundle();
		data.putInt("fragment_id", containerViewId);
		data.putInt("ed_id", edId);
		data.putInt("se_id", seId);
		data.putString("name", name);
		data.putString("subject", subject);
		Fragment fragment = Fragment.instantiate(BaseApplication.mContext, ExamPointDetailFragment_.class.getName(), data);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Paired with the unregister in onDestroy.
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
			
			StringBuffer sbName = new StringBuffer();
			// Example: name "Midterm" and subject "Math" give "Midterm-Math" followed by the
			// knowledge_point string. A null name or subject is appended as the text "null".
			sbName.append(mExamName).append("-").append(mSubject).append(BaseApplication.getResString(R.string.knowledge_point));
			mSubTitleTxt.setText(sbName.toString());
			// The request starts 300 ms after the views are bound rather than inline.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getExamPointList();
				}
			}, 300);
		}
	}
	

	@Click(R.id.exam_point_detail_back)
	public void back() {
		backAction(mFragmentId);
	}


	private void getExamPointList() {
		// Skips the request while mIsLoading is true; afterLoading clears it on success and on
		// failure.
		if (!mIsLoading) {
			ResponseHandlerInterface response = new BaseListJsonHandler<ExamPointListResponse>() {
				
				@Override
				public void onStart() {
					// Unlike the exam list, this always shows the overlay, because there is only
					// one load.
					showProgressBar(mProgressLayout);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, ExamPointListResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					if (CommonUtil.responseSuccess(response)) {
						// data is read only after the success check; an error response shows its
						// message instead.
						mContentTxt.setText(response.data.content);
					} else {
						BaseApplication.showToast(response.getErrMsg());
					}
					afterLoading();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						ExamPointListResponse errorResponse) {
					// The overlay is hidden before the base failure handling runs.
					afterLoading();
					super.onFailure(statusCode, headers, throwable, rawJsonData,
							errorResponse);
				}
				
				@Override
				protected ExamPointListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return mGson.fromJson(rawJsonData, ExamPointListResponse.class);
				}
			};
			
			// The user number, se_id and ed_id together identify which knowledge-point content is
			// returned.
			HttpManager.getInstance().getExamPointList(BaseApplication.mUserNo, mSeId, mEdId, response);
		}
	}
	

	/**
	 * Resets the loading flag so a later getExamPointList call can run.
	 */
	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
	}

	/**
	 * Receives every event on the default bus on the main thread; both recognised types currently
	 * take no action.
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
	 * Reads the keys written by add, with the exam name stored under "name". A null Bundle leaves
	 * the ids at 0 and the strings null.
	 */
	@Override
	public void initArgs(Bundle data) {
		if (data != null) {
			mFragmentId = data.getInt("fragment_id");
			mEdId = data.getInt("ed_id");
			mSeId = data.getInt("se_id");
			mSubject = data.getString("subject");
			mExamName = data.getString("name");
		}
	}

}
