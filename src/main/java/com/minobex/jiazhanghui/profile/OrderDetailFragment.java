/*
 * Shows one order's details, fetched from the server by order id for the current user. add packs
 * the container id, order id and service state into arguments, and initArgs reads them back. On
 * the first view creation, initView hides the action button and starts the request 300 ms later. A
 * successful reply is stored in mOrder and hides the expiry row for the pjsc service, and then
 * setView fills the picture, texts, status and action button. The action button opens the buy
 * screen for a paid order or the pay screen for an unpaid one, and mIsLoading stops a second
 * request from starting while one is running.
 */
package com.minobex.jiazhanghui.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.minobex.jiazhanghui.mode.response.OrderDetailResponse;
import com.minobex.jiazhanghui.subscribe.BuyFragment;
import com.minobex.jiazhanghui.subscribe.PayFragment;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.order_detail)
public class OrderDetailFragment extends BaseFragment {
	static final String TAG = "order_detail";
	/**
	 * Set in onCreateView: true only when no root view is kept from an earlier creation, so the
	 * setup in initView runs once per fragment instance.
	 */
	boolean mIsFirstLoad = true;

	@ViewById(R.id.order_detail_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.order_detail_title)
	TextView mTitleTxt;
	@ViewById(R.id.order_detail_progress)
	RelativeLayout mProgressLayout;

	@ViewById(R.id.order_detail_pic)
	ImageView mPicImg;
	@ViewById(R.id.order_detail_name)
	TextView mNameTxt;
	@ViewById(R.id.order_detail_price)
	TextView mPriceTxt;
	@ViewById(R.id.order_detail_count)
	TextView mCountTxt;

	@ViewById(R.id.order_detail_subscribe_count_value)
	TextView mNumValueTxt;
	@ViewById(R.id.order_detail_subscribe_no_value)
	TextView mStuNoValueTxt;
	@ViewById(R.id.order_detail_create_time_value)
	TextView mCreateTimeTxt;
	@ViewById(R.id.order_detail_no_value)
	TextView mOrderNoTxt;
	@ViewById(R.id.order_detail_expire_value)
	TextView mExprieValueTxt;
	@ViewById(R.id.order_detail_price_value)
	TextView mPriceValueTxt;
	@ViewById(R.id.order_detail_status_value)
	TextView mStatusValueTxt;
	@ViewById(R.id.order_detail_expire)
	TextView mExprieTxt;
	@ViewById(R.id.order_detail_expire_layout)
	RelativeLayout mRootExpire;
	
	@ViewById(R.id.order_detail_action)
	TextView mDetailAction;

	Handler mHandler;

	BaseOnScrollListener mBaseOnScrollListener;
	CONSTANT.LoadType mLoadType;
	LayoutInflater mInflater;

	public int mOrId;
	int mstate;

	/**
	 * Instantiates the generated OrderDetailFragment_ with these arguments and adds it under
	 * containerViewId with tag order_detail; the current activity must be a BaseActivity.
	 */
	public static void add(int containerViewId, int orId,int state) {
		Bundle args = new Bundle();
		args.putInt("fragment_id", containerViewId);
		args.putInt("order_id", orId);
		args.putInt("se_state", state);

		Fragment f = Fragment.instantiate(BaseApplication.mContext,
				OrderDetailFragment_.class.getName(), args);

		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId,
				f, TAG);
	}

	public Order mOrder;

	public OrderDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		// Registers for EventBus delivery to onEventMainThread; onDestroy unregisters, so the two
		// must stay paired.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.d("--mBaseLayout==" + mRootLayout);
		// When mRootLayout is still set from an earlier creation, its old parent is emptied and
		// the same view is returned, and mIsFirstLoad turns false so initView skips the setup and
		// the request.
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
			// Setting even a null listener makes the root clickable, so taps on empty space stay
			// on this screen instead of reaching views underneath.
			mRootLayout.setOnClickListener(null);
			// The first request runs 300 ms later on the main thread through mHandler.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getOrderDetail();
				}
			}, 300);
			// The button stays hidden until setView finds an order whose service state is not 3;
			// back from another screen it keeps what setView gave it.
			mDetailAction.setVisibility(View.GONE);
		}
	}

	@Override
	public void clear() {
	}

	@Click({ R.id.order_detail_title_back,R.id.order_detail_action })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.order_detail_title_back:
			backAction(mFragmentId);
			break;
		case R.id.order_detail_action:
			if (mOrder.service != null) {
				if(mOrder.payStatus == 1){
					// 购买
					BuyFragment.add(mFragmentId,mOrder.service);
					
				}else{
					// 支付
					PayFragment.add(mFragmentId,mOrder);
				}
			}
			
			break;
		default:
			break;
		}
	}

	public void setView() {
		if (mOrder == null) {
			return;
		}
		// All fields, including order-level ones such as number, time and price, are written only
		// when the order has a service.
		if (mOrder.service != null) {
			HttpManager.getInstance().loadCommonImage(mPicImg,
					mOrder.service.img);
			mNameTxt.setText(mOrder.service.name);
			mPriceTxt.setText("价格：" + CommonUtil.getDoubleStr(mOrder.service.price, 2)
					+ "元/" + mOrder.service.unit);
			mCountTxt.setText("订购数：" + mOrder.num + mOrder.service.unit);
			
			mNumValueTxt.setText(mOrder.num + "");
			// toOrderTime is parsed into a Date and then formatted again with mDatePatten2 for
			// display.
			Date date = CommonUtil.parseDate(mOrder.toOrderTime);
			
			mCreateTimeTxt.setText(CommonUtil.getDateStr(date,
					CommonUtil.mDatePatten2));
			mOrderNoTxt.setText(mOrder.orderNo);
			mExprieValueTxt.setText(mOrder.expireTime);
			mPriceValueTxt.setText(CommonUtil.getDoubleStr(mOrder.price, 2)
					+ "元");

			int grayTextColor = BaseApplication
					.getResColor(R.color.text_color_gray);
			int yellowTextColor = BaseApplication
					.getResColor(R.color.theme_yellow);

			// Same mapping as the list rows: payStatus 1 shows success in gray, and anything else
			// shows unpaid in yellow.
			if (mOrder.payStatus == 1) {
				mStatusValueTxt.setText(R.string.pay_status_success);
				mStatusValueTxt.setTextColor(grayTextColor);
			} else {
				mStatusValueTxt.setText(R.string.pay_status_not);
				mStatusValueTxt.setTextColor(yellowTextColor);
			}
			
			mExprieTxt.setText(mOrder.expireTime);
			
			// 服务状态为3时不显示按钮
			if(mOrder.service.state != 3){
				mDetailAction.setVisibility(View.VISIBLE);
				// The label follows the same payStatus split as actionClick, so the text matches
				// where the tap leads: order_detail_action for paid, pay_action otherwise.
				if(mOrder.payStatus == 1){
					mDetailAction.setText(R.string.order_detail_action);
				}else {
					mDetailAction.setText(R.string.pay_action);
				}
				
			}
		}
	}

	private void getOrderDetail() {
		// mIsLoading is set here and cleared in afterLoading on both success and failure, so a
		// call made while a request runs is dropped.
		if (mIsLoading)
			return;

		mIsLoading = true;
		ResponseHandlerInterface responseHandler = new BaseListJsonHandler<OrderDetailResponse>() {

			@Override
			public void onStart() {
				showProgressBar(mProgressLayout);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, OrderDetailResponse response) {
				super.onSuccess(statusCode, headers, responseString, response);
				// A parsed reply that is not a success shows the server's message; a success with
				// null data leaves the screen as it was.
				if (CommonUtil.responseSuccess(response)) {
					if (response.data != null) {
						mOrder = response.data;
						// pjsc 服务不显示有效期
						if (mOrder.service != null && "pjsc".equals(mOrder.service.code)) {
							mRootExpire.setVisibility(View.GONE);
						}
						setView();
					}

				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
				afterLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content,
					OrderDetailResponse errorResponse) {
				// The loading flag and progress overlay are cleared before the failure is passed
				// to the base handler.
				afterLoading();
				super.onFailure(statusCode, headers, error, content,
						errorResponse);
			}

			@Override
			protected OrderDetailResponse parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				// Both success and failure bodies are parsed with the handler's Gson into
				// OrderDetailResponse.
				return mGson.fromJson(rawJsonData, OrderDetailResponse.class);
			}
		};
		// The request carries the logged-in user number and the order id read from the arguments.
		HttpManager.getInstance().getOrderDetail(BaseApplication.mUserNo, mOrId,
				responseHandler);
	}

	public void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgressLayout);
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
			mFragmentId = args.getInt("fragment_id");
			mOrId = args.getInt("order_id");
			mstate = args.getInt("se_state");
		}
	}
}
