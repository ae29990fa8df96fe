/*
 * Shows one order's number, amount and quantity and lets the user pay it through WeChat or Alipay.
 * The order and the container id arrive as fragment arguments through add and initArgs. Tapping
 * pay asks the backend for payment data. That data then fills a PayReq for the WeChat SDK, or
 * becomes a signed order string handed to Alipay's PayTask on a background thread. Results come
 * back on the main thread, either as a PayEvent from EventBus or as a message to mHandler. Most
 * outcomes end in afterPay, which updates local counters, marks the order, closes this fragment
 * and opens the result screen. mIsLoading blocks a second request while one is pending.
 */
package com.minobex.jiazhanghui.subscribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.camera.TextParser;
import com.minobex.jiazhanghui.event.PayEvent;
import com.minobex.jiazhanghui.manager.SubscribeManager;
import com.minobex.jiazhanghui.mode.Order;
import com.minobex.jiazhanghui.mode.Subscribe;
import com.minobex.jiazhanghui.mode.Wechat;
import com.minobex.jiazhanghui.mode.Zhifubao;
import com.minobex.jiazhanghui.mode.response.PayWechatResponse;
import com.minobex.jiazhanghui.mode.response.PayZhifubaoResponse;
import com.minobex.jiazhanghui.share.WrapWechat;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.minobex.jiazhanghui.utils.MD5;
import com.minobex.jiazhanghui.utils.PayResult;
import com.minobex.jiazhanghui.utils.SignUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.apache.http.Header;
import org.apache.http.NameValuePair;

@EFragment(R.layout.pay)
public class PayFragment extends BaseFragment {

	@ViewById(R.id.pay_progress)
	RelativeLayout mProgress;
	@ViewById(R.id.pay_root)
	RelativeLayout mRootLayout;
	@ViewById(R.id.pay_order_no)
	TextView mOrderNo;
	@ViewById(R.id.pay_order_num)
	TextView mNum;
	@ViewById(R.id.pay_order_price)
	TextView mPrice;
	@ViewById(R.id.pay_order_stu_no)
	TextView mStuNo;
	@ViewById(R.id.pay_type_wechat)
	TextView mWechatTxt;
	@ViewById(R.id.pay_type_zhifubao)
	TextView mZhifubaoTxt;
	@ViewById(R.id.pay_total_price)
	TextView mTotalPrice;

	LayoutInflater mInflater;

	/**
	 * Order being paid, read from the arguments in initArgs; its payStatus is set here before it
	 * goes to the result fragment.
	 */
	Order mOrder;
	Wechat mWechat;
	Zhifubao mZhifubao;

	/**
	 * Set in onCreateView so that initView fills the views only when the root was newly built, not
	 * when a kept root is re-attached.
	 */
	boolean mIsFirstLoad = true;

	@ColorRes(R.color.blueColor)
	public int blueColor;

	@ColorRes(R.color.whiteColor)
	public int whiteColor;

	/**
	 * On success, a "pjsc" order adds its purchased count both to BaseApplication.restNum and to
	 * the stored Subscribe record. For example, num 5 on a record with remindTimes 2 gives 7. Any
	 * other service code only changes payStatus.
	 */
	public void afterPay(boolean success) {
		if (success && "pjsc".equals(mOrder.service.code)) {
			BaseApplication.restNum += mOrder.num;

			Subscribe obj = (Subscribe) SubscribeManager.getInstance().queryById("pjsc");
			if (obj != null) {
				obj.remindTimes += mOrder.num;
				SubscribeManager.getInstance().insertOrUpdate(obj);
			}
		}
		mOrder.payStatus = success ? 1 : 0;
		// Posted on mHandler, so after 200 ms it runs on the main thread, closes this screen and
		// adds PayResultFragment into the same container.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				backAction(mFragmentId);
				PayResultFragment.add(mFragmentId, mOrder);
			}
		}, 200);

	}

	/**
	 * 获取签名字符串
	 * 
	 * @param params
	 *            app支付请求参数字符串，主要包含商户的订单信息，key=value形式，以&连接
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_API_KEY");

		String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}

	/**
	 * 生成xml格式，可通过log工具查看生成的xml字符串是否正确
	 */
	private String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			sb.append("<" + params.get(i).getName() + ">");
			sb.append(params.get(i).getValue());
			sb.append("</" + params.get(i).getName() + ">");
		}
		sb.append("</xml>");

		Log.e("orion", sb.toString());
		return sb.toString();
	}

	/**
	 * Uses the same keys, "obj" and "fragment_id", that initArgs reads back. It instantiates the
	 * generated PayFragment_ so that the injected views and click bindings exist. The current
	 * activity must be a BaseActivity, or the cast fails.
	 */
	public static void add(int containerViewId, Order order) {

		Bundle args = new Bundle();
		args.putSerializable("obj", order);
		args.putInt("fragment_id", containerViewId);

		Fragment fragment =
				Fragment.instantiate(BaseApplication.mContext, PayFragment_.class.getName(), args);
		((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
	}

	static final String TAG = "pay";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Paired with the unregister in onDestroy, so PayEvents reach onEventMainThread for the
		// fragment's whole life.
		EventBus.getDefault().register(this);
		// Created once and refilled by genPayReq for each WeChat attempt.
		req = new PayReq();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mInflater = inflater;
		// On first creation mRootLayout is still null, so null is returned and the generated
		// subclass inflates the layout. On later calls the existing root is detached from its old
		// parent, because a view can have only one parent.
		mIsFirstLoad = mRootLayout == null;
		if (mRootLayout != null) {
			((ViewGroup) mRootLayout.getParent()).removeAllViews();
		}
		return mRootLayout;
	}

	@AfterViews
	public void initView() {
		if (mIsFirstLoad) {
			// Passing null still makes the root clickable, so taps on its empty areas stop here
			// instead of reaching views beneath this fragment.
			mRootLayout.setOnClickListener(null);
			setView();
		}
	}

	/**
	 * mOrder.service must be non-null here, since the quantity line reads its unit.
	 */
	public void setView() {
		if (mOrder != null) {
			mOrderNo.setText("   订单号：" + mOrder.orderNo);
			mPrice.setText("订单金额：" + mOrder.price + "元");

			// Builds the total from three styled runs. With price 12.5 it reads "本次需支付：12.5元。",
			// and only the amount is larger and red.
			TextParser textParser = new TextParser();
			textParser.append("本次需支付：", CommonUtil.dip2px(16), BaseApplication.getResColor(R.color.text_color_gray));
			textParser.append(mOrder.price + "", CommonUtil.dip2px(18),
					BaseApplication.getResColor(R.color.red_price));
			textParser.append("元。", CommonUtil.dip2px(16), BaseApplication.getResColor(R.color.text_color_gray));
			textParser.parse(mTotalPrice);

			mNum.setText("订购数量：" + mOrder.num + mOrder.service.unit);
		}
	}

	protected void payWechat() {
		// The flag is cleared in afterLoading on both success and failure, so repeated taps while
		// a request is pending start nothing.
		if (!mIsLoading) {
			mIsLoading = true;
			BaseJsonHandler<PayWechatResponse> response = new BaseJsonHandler<PayWechatResponse>() {

				@Override
				public void onStart() {

					showProgressBar(mProgress);
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PayWechatResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);

					// On success the server data goes to genPayReq. Otherwise the server's message
					// is shown and afterPay(false) closes the screen.
					if (CommonUtil.responseSuccess(response)) {
						mWechat = response.data;
						genPayReq();
					} else {
						BaseApplication.showToast(response.getErrMsg());
						afterPay(false);
					}
					// Runs after the request has been handed to the WeChat SDK; the real outcome
					// arrives later as a PayEvent.
					afterLoading();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PayWechatResponse errorResponse) {
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
					afterLoading();
					afterPay(false);
				};

				@Override
				protected PayWechatResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					// Both success and error bodies are parsed into the same response type with
					// the shared Gson instance.
					return mGson.fromJson(rawJsonData, PayWechatResponse.class);
				}

			};

			// The WeChat request carries the service name, while the Alipay request below sends
			// only the user and order numbers.
			HttpManager.getInstance().payWechat(BaseApplication.mUserNo, mOrder.orderNo, mOrder.service.name,
					response);
		}
	}

	/**
	 * EventBus calls methods with this name on the main thread for every PayEvent posted while
	 * this fragment is registered.
	 */
	public void onEventMainThread(PayEvent event) {
		LogUtil.d("--oneventmainthread  pay" + event.successs);
		mOrder.payStatus = event.successs ? 1 : 0;
		afterPay(event.successs);
	}

	protected void payZhifubao() {
		if (!mIsLoading) {
			mIsLoading = true;
			BaseJsonHandler<PayZhifubaoResponse> response = new BaseJsonHandler<PayZhifubaoResponse>() {

				@Override
				public void onStart() {

					showProgressBar(mProgress);
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PayZhifubaoResponse response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);

					// A successful reply with null data ends here: loading is cleared and the
					// screen stays open without paying.
					if (CommonUtil.responseSuccess(response)) {
						mZhifubao = response.data;
						if (mZhifubao != null) {
							pay();
						}
					} else {
						BaseApplication.showToast(response.getErrMsg());
						afterPay(false);
					}
					afterLoading();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PayZhifubaoResponse errorResponse) {
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
					afterLoading();
					afterPay(false);
				};

				@Override
				protected PayZhifubaoResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return mGson.fromJson(rawJsonData, PayZhifubaoResponse.class);
				}

			};

			HttpManager.getInstance().payZhifubao(BaseApplication.mUserNo, mOrder.orderNo, response);
		}
	}

	protected void afterLoading() {
		mIsLoading = false;
		hideProgressBar(mProgress);
	}

	/**
	 * Possible values of mPayType. They are compared by reference in actionClick, which matches
	 * because mPayType is only ever assigned these constants.
	 */
	public interface PayType {
		String wechat = "wechat";
		String zhifubao = "zhifubao";
	}

	/**
	 * Picking a type only restyles the two options. pay_action then dispatches on the current
	 * type, which starts as WeChat, and does nothing while mOrder is null.
	 */
	@Click({ R.id.pay_action, R.id.pay_type_wechat, R.id.pay_type_zhifubao, R.id.pay_back })
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.pay_back:
			backAction(mFragmentId);
			break;
		case R.id.pay_type_wechat:
			mPayType = PayType.wechat;
			mWechatTxt.setBackgroundResource(R.drawable.green_border_corner);
			mZhifubaoTxt.setBackgroundResource(R.drawable.gray_border_corner_view);
			mWechatTxt.setTextColor(BaseApplication.getResColor(R.color.blueColor));
			mZhifubaoTxt.setTextColor(BaseApplication.getResColor(R.color.text_color_gray));
			break;
		case R.id.pay_type_zhifubao:
			mPayType = PayType.zhifubao;
			mZhifubaoTxt.setBackgroundResource(R.drawable.green_border_corner);
			mWechatTxt.setBackgroundResource(R.drawable.gray_border_corner_view);
			mZhifubaoTxt.setTextColor(BaseApplication.getResColor(R.color.blueColor));
			mWechatTxt.setTextColor(BaseApplication.getResColor(R.color.text_color_gray));
			break;

		case R.id.pay_action:
			if (mOrder != null) {
				if (mPayType == PayType.wechat) {
					payWechat();
				} else if (mPayType == PayType.zhifubao) {
					payZhifubao();
				}
			}
			break;

		default:
			break;
		}
	}

	PayReq req;

	/**
	 * Copies the server's fields one to one, including the server-computed sign, so nothing is
	 * signed on the device. If mWechat is null, nothing is sent.
	 */
	private void genPayReq() {
		if (mWechat != null) {
			req.appId = mWechat.appid;
			req.partnerId = mWechat.partnerid;
			req.prepayId = mWechat.prepayid;
			req.packageValue = mWechat.packages;
			req.nonceStr = mWechat.noncestr;
			req.timeStamp = mWechat.timestamp;
			req.sign = mWechat.sign;
			sendPayReq();
		}
	}

	private void sendPayReq() {
		LogUtil.d("--mWechat.appid==" + mWechat.appid);
		WrapWechat.getInstance().payReq(req);
	}

	String mTip;

	@Override
	public void clear() {

	}

	@Override
	public void initArgs(Bundle args) {
		if (args != null) {
			mFragmentId = args.getInt("fragment_id");
			mOrder = (Order) args.getSerializable("obj");
		}

	}

	/**
	 * Tags the message that carries Alipay's raw result string from the pay thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * WeChat is preselected until the user taps the Alipay option.
	 */
	private String mPayType = PayType.wechat;

	boolean mResult;

	/**
	 * Built on the thread that creates the fragment, the main thread, so results posted from the
	 * pay thread are handled where toasts and view changes are allowed. afterPay also uses it for
	 * its delay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult splits the raw string, and only its resultStatus decides the branch.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
					mOrder.payStatus = 1;
					afterPay(true);
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// "8000" shows a toast only; afterPay is not called, so the user stays on
						// this screen.
						Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
						mOrder.payStatus = 1;
						afterPay(false);
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(getActivity(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 支付宝支付业务
	 * 
	 */
	public void pay() {
		// The partner, private key and seller all come from the server reply. If any is empty, a
		// dialog is shown whose OK button closes this fragment.
		if (TextUtils.isEmpty(mZhifubao.partner)
				|| TextUtils.isEmpty(mZhifubao.privateKey)
				|| TextUtils.isEmpty(mZhifubao.seller)) {
			new AlertDialog.Builder(getActivity())
					.setTitle("警告")
					.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									backAction(mFragmentId);
								}
							}).show();
			return;
		}
		final String payInfo;
		// The service name becomes the subject, its summary the body and the order price the
		// total_fee.
		String orderInfo = getOrderInfo(mOrder.service.name, mOrder.service.summary, String.valueOf(mOrder.price));
		// The signature covers the exact orderInfo string, so the string sent must not change
		// afterwards. The result looks like orderInfo&sign="<encoded>"&sign_type="RSA".
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so in practice the encoded signature is used.
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		// PayTask.pay blocks until the user leaves the Alipay screen, so it runs on a new thread
		// and posts its result back through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {

				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				LogUtil.d("--zhifubao result==" + result);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);

			}
		};

		// 在后台线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Builds quoted key="value" pairs joined by "&". Partner, seller and the notify URL come from
	 * the server, out_trade_no is the order's own number, and the remaining pairs are fixed. For
	 * example, price "12.5" adds &total_fee="12.5".
	 */
	public String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + mZhifubao.partner + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + mZhifubao.seller + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + mOrder.orderNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + mZhifubao.callbackUrl + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 获取外部订单号
	 * 
	 */
	public String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Signs with the private key from the server reply; the sign_type sent alongside is RSA,
		// as getSignType returns.
		return SignUtils.sign(content, mZhifubao.privateKey);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}
}
