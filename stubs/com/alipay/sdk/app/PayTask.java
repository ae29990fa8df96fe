// Stand-in for the Alipay SDK: there is no Alipay app here, so every payment ends unpaid, as when
// the user cancels (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		Log.d("PayTask", "pay " + orderInfo);
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
