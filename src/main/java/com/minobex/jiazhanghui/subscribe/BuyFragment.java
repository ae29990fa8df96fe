/*
 * Lets the user pick how many units of a subscription to buy, shows the resulting total and
 * expiry, and submits the order. add() packs the container id and Subscribe into arguments,
 * initArgs unpacks them, and initView fills the labels and seeds the count field, whose text
 * watcher calls addAction on each accepted change. addAction keeps mOrder's price and expiry in
 * step with the count. buyAction posts mOrder through HttpManager and, on a successful response,
 * replaces this screen with PayFragment carrying the same Order. mIsLoading blocks a second
 * submission until afterLoading runs.
 */
package com.minobex.jiazhanghui.subscribe;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.camera.TextParser;
import com.minobex.jiazhanghui.mode.Order;
import com.minobex.jiazhanghui.mode.Subscribe;
import com.minobex.jiazhanghui.mode.response.OrderAddResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.apache.http.Header;

@EFragment(R.layout.buy)
public class BuyFragment extends BaseFragment {
	static final String TAG = "buy";
	/**
	 * The count is kept between these bounds, inclusive, by the text watcher and the +/- buttons;
	 * typing 0 still gets through and is rejected in buyAction.
	 */
	public static final int MIN_VALUE = 1;
	public static final int MAX_VALUE = 36;
	@ViewById(R.id.buy_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.buy_price_value)
	TextView mPriceTxt;
	@ViewById(R.id.buy_price_unit)
	TextView mPriceUnit;
	@ViewById(R.id.buy_count_value)
	EditText mCountExt;
	@ViewById(R.id.buy_expire_value)
	TextView mExpireTxt;
	@ViewById(R.id.buy_no_value)
	TextView mNoTxt;
	@ViewById(R.id.buy_total_price)
	TextView mTotalPrice;
	@ViewById(R.id.buy_count_name)
	TextView buy_count_name;
	@ViewById(R.id.buy_expire_name)
	TextView buy_expire_name;
	@ColorRes(R.color.blueColor)
    public int blueColor;
    @ColorRes(R.color.whiteColor)
    public int whiteColor;
	Subscribe mSubscribe;
	Order mOrder;
	Handler  mHandler;
	LayoutInflater mInflater;
	/**
	 * True when onCreateView found no root view kept from an earlier creation.
	 */
	boolean mIsFirstLoad = true;
    /**
     * Creates the fragment through the BuyFragment_ class with the container id and subscription
     * as arguments, and adds it to the current activity under TAG;
     * BaseApplication.mCurrentActivity must be a BaseActivity for the cast to hold.
     */
    public static void add(int containerViewId, Subscribe subscribe){
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putSerializable("subscribe", subscribe);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, BuyFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }
	@Override
	public void initArgs(Bundle args) {
		// With no arguments, mSubscribe stays null: the price and expiry labels keep their layout
		// text and the order button does nothing.
		if(args != null){
            mFragmentId = args.getInt("fragment_id");
            mSubscribe = (Subscribe)args.getSerializable("subscribe");
        }
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        mIsFirstLoad = (mRootLayout == null);
        // A root view kept from an earlier creation is detached from its old parent, so it can be
        // returned and attached again.
        if (mRootLayout != null)
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        return mRootLayout;
	}
	@AfterViews
	public void initView(){
		// Setting a listener, even null, makes the root clickable, so taps on its empty area are
		// consumed instead of reaching views underneath.
		mRootLayout.setOnClickListener(null);
	    // A fresh Order each time the view is set up; it collects count, price and expiry, is the
	    // object sent to the server, and is handed to PayFragment.
	    mOrder = new Order();
	    if(mSubscribe != null){
	    	mPriceTxt.setText(CommonUtil.getDoubleStr(mSubscribe.price, 2));
	    	mPriceUnit.setText("元/"+mSubscribe.unit);
	    }
	    mCountExt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setText inside this callback runs the watcher again with the corrected text:
				// typing 50 becomes 36, and the second pass stores 36 and calls addAction;
				// clearing the field becomes 1 the same way.
				if (!TextUtils.isEmpty(s)){
					mOrder.num = Integer.parseInt(s.toString());
					if(mOrder.num > MAX_VALUE){
						mCountExt.setText(String.valueOf(MAX_VALUE));
						return;
					}
					addAction();
				}else{
					mCountExt.setText(String.valueOf(MIN_VALUE));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
			
		});
	    // Set after the watcher is registered, so the first pass stores a count of 1 and fills in
	    // the total and expiry.
	    mCountExt.setText(String.valueOf(MIN_VALUE));
	}
	@Click({R.id.buy_back,R.id.buy_action,R.id.buy_count_reduce,R.id.buy_count_add})
	public void actionClick(View view){	
		switch (view.getId()){
		case R.id.buy_back:
            showSoftKeyBoard(mCountExt, false);
            backAction(mFragmentId);
            break;
		// The buttons change mOrder.num directly, clamp it to the range and write it back to the
		// field, which also runs the text watcher.
		case R.id.buy_count_reduce:
			mOrder.num--;
			mOrder.num = Math.max(MIN_VALUE, mOrder.num);
			mCountExt.setText(String.valueOf(mOrder.num));
			addAction();
			break;	
		case R.id.buy_count_add:
			mOrder.num++;
			mOrder.num = Math.min(MAX_VALUE, mOrder.num);
			mCountExt.setText(String.valueOf(mOrder.num));
			addAction();
			break;		
		case R.id.buy_action:
			showSoftKeyBoard(mCountExt, false);
			// The order carries the subscription it buys.
			mOrder.service = mSubscribe;
			buyAction();
			break;
		}
	}
	public void buyAction(){//下订单
		
		// mIsLoading, set below, keeps repeated taps from sending a second order while one is in
		// flight.
		if (mIsLoading || mSubscribe == null)
            return;
		if(TextUtils.isEmpty(mCountExt.getText()) || Integer.parseInt(mCountExt.getText().toString()) == 0){
			BaseApplication.showToast(R.string.buy_time_tips);
			return;
		}
		// The count is read again from the field, so the order holds exactly what is shown.
		mOrder.num = Integer.parseInt(mCountExt.getText().toString());
		mIsLoading = true;
		BaseJsonHandler<OrderAddResponse> response = new BaseJsonHandler<OrderAddResponse>(){
			@Override
            public void onStart() {
				showProgressDialog("", "下单中...", 0);
                super.onStart();
            }
			@Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, OrderAddResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // On success this screen is closed first. Then the server's order number and id
                // are copied into mOrder when the response carries data, and PayFragment opens in
                // the same container with that order.
                if (CommonUtil.responseSuccess(response)) {
                	backAction(mFragmentId);
                	if(response.data != null){
                		mOrder.orderNo = response.data.orderNo;
                		mOrder.orId=response.data.orId;
                	}
                	BaseApplication.showToast("下单成功");
                	PayFragment.add(mFragmentId, mOrder);
                }else{
                	BaseApplication.showToast(response.getErrMsg());  
                }
                // Success and failure both end in afterLoading, which clears mIsLoading and hides
                // the progress dialog.
                afterLoading();
            }
			@Override
			public void onFailure(int statusCode, Header[] headers,
							                     Throwable throwable, String rawJsonData,OrderAddResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				 afterLoading();
			}

			@Override
			protected OrderAddResponse parseResponse(String rawJsonData,
					                                                              boolean isFailure) throws Throwable {
				// Failure bodies go through the same Gson mapping, so errorResponse is an
				// OrderAddResponse as well.
				return mGson.fromJson(rawJsonData, OrderAddResponse.class);
			}	
		};
		
        HttpManager.getInstance().orderSave(mOrder,mSubscribe, response);
	}
	public void addAction(){
		
		Date orderStartTime = new Date();
		// Total = count × unit price, formatted to two decimals and parsed back. For example, 3
		// units at 19.9 format as "59.70", which is stored as 59.7. With no subscription or a zero
		// price, mOrder.price keeps its previous value.
		if(mSubscribe != null && mSubscribe.price != 0){
			DecimalFormat df = new DecimalFormat("###.00");
			mOrder.price = Float.valueOf(df.format(mOrder.num*mSubscribe.price));
			
		}
		// The total label is drawn as three styled runs: a gray caption, a larger red amount and a
		// gray suffix.
		TextParser textParser = new TextParser();
        textParser.append("金额：", CommonUtil.dip2px(16), BaseApplication.getResColor(R.color.text_color_gray));
        textParser.append(CommonUtil.getDoubleStr(mOrder.price, 2), CommonUtil.dip2px(18), BaseApplication.getResColor(R.color.red_price));
        textParser.append("元。", CommonUtil.dip2px(16), BaseApplication.getResColor(R.color.text_color_gray));
        textParser.parse(mTotalPrice);
        // Without a subscription only the total is refreshed, because the expiry logic needs its
        // unit and start date.
        if (mSubscribe == null)
        	return;
        // Expiry counts from the subscription's own start date when it has one, otherwise from
        // now.
        if(!TextUtils.isEmpty(mSubscribe.orderStartTime)){
        	orderStartTime = CommonUtil.parseDate(mSubscribe.orderStartTime, "yyyy-MM-dd"); 
        }
        // Unit 月 adds the count through getDateAfter and unit 年 through getYearAfter; the
        // resulting yyyy-MM-dd string goes both to the label and to mOrder.expireTime. Any other
        // unit is treated as a number of uses: no expiry date is set, and the expiry field is
        // relabelled to show a remaining count built from the count and BaseApplication.restNum.
        if(mSubscribe.unit.equals("月")){
        	Date expireTime = CommonUtil.getDateAfter(orderStartTime, mOrder.num);
        	String exprieTime = CommonUtil.getDateStr(expireTime, "yyyy-MM-dd");
        	mExpireTxt.setText(exprieTime);
        	mOrder.expireTime = exprieTime;
        }else if(mSubscribe.unit.equals("年")){
        	buy_count_name.setText("订购年份");
        	Date expireTime = CommonUtil.getYearAfter(orderStartTime, mOrder.num);
        	String exprieTime = CommonUtil.getDateStr(expireTime, "yyyy-MM-dd");
        	mExpireTxt.setText(exprieTime);
        	mOrder.expireTime = exprieTime;
        }else{
        	buy_count_name.setText("订购次数");
        	mExpireTxt.setText(mOrder.num+BaseApplication.restNum+"");
        	buy_expire_name.setText("剩余次数");
        }
	}
	protected void afterLoading(){
		mIsLoading = false;
		hideLoadingProgressDialog();
    }
	@Override
    public void clear() {
        // Hides the keyboard only when the count field has been bound.
        if (mCountExt != null)
        	showSoftKeyBoard(mCountExt, false);
    }
	
}
