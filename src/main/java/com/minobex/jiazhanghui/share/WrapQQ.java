/*
 * Wraps the QQ SDK in a process-wide singleton whose Tencent instance is built on first use from
 * the application context. login sets the open id on that instance and keeps the user name, which
 * getUserInfo later reports as the nickname, so getUserInfo belongs after login. Both answers are
 * posted to the main looper, so listeners run on the UI thread after the call has returned.
 * activityResult and share only write log lines.
 */
package com.minobex.jiazhanghui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in and share stand-ins. A sign-in is the user named by the system property
 * "oauth.qq.user" (default "tester"); its open id is kept in mTencent's token.
 */
public class WrapQQ {

	public static final String APP_ID = "QQ_APP_ID_PLACEHOLDER";

	private static WrapQQ mInstance;
	public Tencent mTencent;
	private String mUser;
	/**
	 * Bound to the main looper, so complete() delivers on the UI thread whatever thread calls
	 * login or getUserInfo.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private WrapQQ() {
		mTencent = Tencent.createInstance(APP_ID, BaseApplication.mContext);
	}

	public static synchronized WrapQQ getInstance() {
		if (mInstance == null)
			mInstance = new WrapQQ();
		return mInstance;
	}

	public void login(Fragment fragment, IUiListener listener) {
		mUser = System.getProperty("oauth.qq.user", "tester");
		// Example: with no property set, mUser is "tester" and the open id is "qq-tester".
		String openId = "qq-" + mUser;
		mTencent.setOpenId(openId);
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		complete(listener, response);
	}

	public void getUserInfo(IUiListener listener) {
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			// Before any login mUser is null, and putting a null value removes the key, so the
			// nickname is then absent.
			response.put("nickname", mUser);
			response.put("gender", "男");
			response.put("figureurl_qq_2", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		complete(listener, response);
	}

	/**
	 * Posting instead of calling directly means the listener always runs later on the main thread,
	 * never inside login or getUserInfo.
	 */
	private void complete(final IUiListener listener, final JSONObject response) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	public void activityResult(Intent data) {
		LogUtil.d("--qq activityResult " + data);
	}

	public void share(Activity activity, boolean qzone, String title, String content, String url, String img) {
		LogUtil.d("--qq share qzone=" + qzone + ",title=" + title + ",content=" + content + ",url=" + url + ",img="
				+ img);
	}
}
