// Stand-in for the Getui push SDK: delivers to the app by broadcasting "com.igexin.sdk.action." +
// the manifest meta-data PUSH_APPID, with the extras the SDK uses (action 10002 client id, 10001 payload).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushManager {

	private static final PushManager sInstance = new PushManager();

	/** Messages delivered and not yet acknowledged: message id to task id. */
	private final Map<String, String> mPending = new HashMap<String, String>();
	private int mSeq;

	public static PushManager getInstance() {
		return sInstance;
	}

	/** Registers this install: its client id is made once, kept, and delivered to the app. */
	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
		String clientId = sp.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", clientId).commit();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10002);
		bundle.putString("clientid", clientId);
		broadcast(context, bundle);
	}

	/** Pushes a pass-through message to the app, as the push service does when the server sends one. */
	public static void sendPayload(Context context, byte[] payload) {
		String taskId;
		String messageId;
		synchronized (sInstance) {
			sInstance.mSeq++;
			taskId = "task" + sInstance.mSeq;
			messageId = "msg" + sInstance.mSeq;
			sInstance.mPending.put(messageId, taskId);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10001);
		bundle.putString("taskid", taskId);
		bundle.putString("messageid", messageId);
		bundle.putByteArray("payload", payload);
		broadcast(context, bundle);
	}

	/** Acknowledges a delivered message; false when no such message is waiting for it. */
	public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return taskId != null && taskId.equals(mPending.remove(messageId));
	}

	private static void broadcast(Context context, Bundle bundle) {
		String appId;
		try {
			appId = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("PUSH_APPID");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent("com.igexin.sdk.action." + appId);
		intent.setPackage(context.getPackageName());
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
}
