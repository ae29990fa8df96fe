/*
 * Receives WeChat SDK callbacks: the intent that starts or reuses this activity goes to
 * IWXAPI.handleIntent, which calls onReq or onResp. For a pay response, onResp posts a PayEvent on
 * the default EventBus with a success flag, and the activity finishes after any response.
 */
package com.minobex.jiazhanghui.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.event.PayEvent;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	RelativeLayout mRootLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);

		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
		
		mRootLayout = (RelativeLayout) findViewById(R.id.fragment_activity_root);

		// Stores the root layout's id in the inherited mRootFragmentId.
		mRootFragmentId = mRootLayout.getId();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the newest intent before it is dispatched to the
		// handler.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {


		Log.d(TAG, "wechat onPayFinish, errCode = " + resp.errCode + ",errStr=" + resp.errStr + ",type=" + resp.getType());

		// 5: response to a WeChat pay request
		if (resp.getType() == 5) {
			PayEvent event = new PayEvent();
			// Only errCode 0 counts as success; any other code reports failure.
			event.successs = resp.errCode == 0;
			EventBus.getDefault().post(event);
		}
		this.finish();
	}

	@Override
	public void initArgs() {

	}

	@Override
	public void clear() {
	}

}
