/*
 * Relays the result of a QQ SDK request: a completed call becomes a message on the caller's
 * handler, while errors and cancels are only logged under the scope label.
 */
package com.minobex.jiazhanghui.share;

import android.content.Context;
import android.os.Handler;

import com.minobex.jiazhanghui.utils.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Hands the answer of a QQ call to a handler: Message what=0, obj=the answer's JSONObject.
 */
public class BaseUIListener implements IUiListener {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Only labels the log lines of onError and onCancel, so the log shows which request failed or
	 * was cancelled.
	 */
	private String mScope;

	public BaseUIListener(Context context, Handler handler, String scope) {
		mContext = context;
		mHandler = handler;
		mScope = scope;
	}

	@Override
	public void onComplete(Object response) {
		// obtainMessage(0, response) sets what to 0 and obj to the answer, and the message is
		// handled on the handler's thread.
		mHandler.sendMessage(mHandler.obtainMessage(0, response));
	}

	@Override
	public void onError(UiError error) {
		LogUtil.d("--qq " + mScope + " error");
	}

	@Override
	public void onCancel() {
		LogUtil.d("--qq " + mScope + " cancelled");
	}
}
