/*
 * Lazily builds one instance that answers weiboLogin by posting a single onSuccess call to the
 * main thread. activityResult and share only write log lines.
 */
package com.minobex.jiazhanghui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.login.ThirdLoginCallBack;
import com.minobex.jiazhanghui.utils.LogUtil;

/**
 * Weibo sign-in and share stand-ins. A sign-in is the user named by the system property
 * "oauth.weibo.user" (default "tester").
 */
public class WrapSinaWeibo {

	private static WrapSinaWeibo mInstance;

	public static synchronized WrapSinaWeibo getInstance() {
		if (mInstance == null)
			mInstance = new WrapSinaWeibo();
		return mInstance;
	}

	public void weiboLogin(final ThirdLoginCallBack callBack) {
		final String user = System.getProperty("oauth.weibo.user", "tester");
		// A new main-looper Handler for each call; onSuccess runs on the UI thread after
		// weiboLogin has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Passes 2 where WrapWechat passes 1; with no property set the id is
				// "weibo-tester", the name "tester", and the last argument is empty.
				callBack.onSuccess(2, "weibo-" + user, user, CONSTANT.SEX_MALE, "");
			}
		});
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("--weibo activityResult requestCode=" + requestCode + ",resultCode=" + resultCode);
	}

	public void share(Activity activity, String title, String content, String url, String img) {
		LogUtil.d("--weibo share title=" + title + ",content=" + content + ",url=" + url + ",img=" + img);
	}
}
