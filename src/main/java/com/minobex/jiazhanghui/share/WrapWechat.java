/*
 * Holds one IWXAPI, made on first use from the application context and APP_ID, and sends payment
 * requests through it. registAppId registers APP_ID with WeChat, which the SDK expects before
 * requests such as payReq are sent. login posts one onSuccess call to the main thread, and share
 * only writes a log line.
 */
package com.minobex.jiazhanghui.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.login.ThirdLoginCallBack;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat: payment through the WeChat SDK; sign-in and share are stand-ins. A sign-in is the user
 * named by the system property "oauth.wechat.user" (default "tester").
 */
public class WrapWechat {

	public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

	private static WrapWechat mInstance;
	private IWXAPI mApi;

	private WrapWechat() {
		mApi = WXAPIFactory.createWXAPI(BaseApplication.mContext, APP_ID);
	}

	public static synchronized WrapWechat getInstance() {
		if (mInstance == null)
			mInstance = new WrapWechat();
		return mInstance;
	}

	public void registAppId(Context context) {
		// Registers with the application-context api built in the constructor.
		mApi.registerApp(APP_ID);
	}

	public void login(final ThirdLoginCallBack callBack) {
		final String user = System.getProperty("oauth.wechat.user", "tester");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Passes 1 where WrapSinaWeibo passes 2; with no property set the id is
				// "wechat-tester" and the name "tester".
				callBack.onSuccess(1, "wechat-" + user, user, CONSTANT.SEX_MALE, "");
			}
		});
	}

	public void payReq(PayReq req) {
		// The request is sent exactly as given; this class adds no fields to it.
		mApi.sendReq(req);
	}

	public void share(Context context, boolean timeline, String title, String content, String url, String img) {
		LogUtil.d("--wechat share timeline=" + timeline + ",title=" + title + ",content=" + content + ",url=" + url
				+ ",img=" + img);
	}
}
