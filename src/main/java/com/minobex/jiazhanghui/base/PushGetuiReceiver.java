/*
 * Receives broadcasts from PushManager and turns them into local notifications or a push binding.
 * Action 10001 parses the JSON payload, bumps a stored message counter and builds a notification
 * whose tap broadcasts a Bundle keyed by type code. It then posts that notification under the
 * counter value as its id. Action 10002 stores the client id and, when the user is logged in,
 * calls HttpManager.bindPush. Both actions are skipped when the "switchstate" preference in
 * "userInfo" is false.
 */
package com.minobex.jiazhanghui.base;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.manager.SubscribeManager;
import com.minobex.jiazhanghui.mode.Subscribe;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.minobex.jiazhanghui.utils.SharedPreferencesUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushGetuiReceiver extends BroadcastReceiver {
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Fetched again for each payload message, before notify is called.
     */
    NotificationManager mNotificationManager;
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    	// Defaults to true, so pushes are handled until the user switches them off. When it is
    	// false, both actions are dropped, so a new client id is not saved either.
    	boolean isPush = sp.getBoolean("switchstate",true); 
    	if(isPush){
    		Bundle bundle = intent.getExtras();
            Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

            switch (bundle.getInt("action")) {

            case 10001: {
                // 获取透传(payload)数据
                byte[] payload = bundle.getByteArray("payload");
                
                String taskId = bundle.getString("taskid");
                String messageId = bundle.getString("messageid");
                LogUtil.d("getui taskId=="+taskId+"messageId=="+messageId);
                //第三方回执接口调用
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
                
                String resultText = "失败";
                if (result) {
                	resultText = "成功";
                }
                LogUtil.d("getui 第三方回执接口调用"+resultText);
                
                if (payload != null) {
                    // Decoded with the platform default charset. A null payload skips parsing
                    // entirely, so neither the counter nor any notification changes.
                    String data = new String(payload);

                    LogUtil.d("GetuiSdkDemoreceiver payload : " + data);
	                
                	try {
                        JSONObject resultObject = new JSONObject(data);
                        // optInt and optString return 0 or "" for missing keys. So a payload
                        // without bussType is handled as type 0, and missing text fields become
                        // empty strings.
                        int bussType = resultObject.optInt("bussType");
                        int asso_id = resultObject.optInt("assoId");
                        int se_id = resultObject.optInt("seId");
                        String se_name = resultObject.optString("seName");

                        int position = resultObject.optInt("position");
                        String url = resultObject.optString("url");
                        String title = resultObject.optString("title");
                        String summary = resultObject.optString("summary");
                        String img_url = resultObject.optString("imgUrl");

                        // These keys match the ones NotificationReceiver reads; asso_id is added
                        // per type below.
                        Bundle mbundle = new Bundle();
                        mbundle.putInt("biss_type", bussType);
                        mbundle.putString("url", url);
                        mbundle.putString("title", title);
                        mbundle.putString("summary", summary);
                        mbundle.putString("img_url",img_url);
                        mbundle.putInt("position", position);
                        mbundle.putString("se_name",se_name);
                        mNotificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        
                        // The counter is bumped and saved before the type is known, so
                        // unrecognised types still advance it. Example: a stored 4 becomes 5,
                        // which is then both the notification id and the PendingIntent request
                        // code.
                        int messageCount = SharedPreferencesUtil.getMessageCount(context);
                        messageCount += 1;
                        SharedPreferencesUtil.saveMessageCount(context, messageCount);
                        
                        Notification notification = null;
                        // Types 0 and 3 put seId into asso_id, while types 1 and 2 use assoId.
                        if(bussType == 0 || bussType == 3) {
                        	
                        	mbundle.putInt("asso_id", se_id);
                            notification = buildNotification(context, messageCount, title, summary, null, mbundle);
                        }
                        
                        if(bussType == 2) {
                        	mbundle.putInt("asso_id", asso_id);
                            notification = buildNotification(context, messageCount, title, summary, null, mbundle);
                        }
                        
                        if(bussType == 1) {
                        	mbundle.putInt("asso_id", asso_id);
                            notification = buildNotification(context, messageCount, title, summary, null, mbundle);
                        }
                        
                        if(bussType == 6) {
                        	mbundle.putInt("asso_id", se_id);
                        	// The user name is prefixed to the summary. If no bind info is loaded
                        	// yet, checkLogin() is called and the check is repeated; if it is
                        	// still null, the summary stays as received.
                        	if(BaseApplication.mCurrentBindInfo != null){
                    			summary = BaseApplication.mCurrentBindInfo.userName + summary;
                    		}else{
                    			BaseApplication.checkLogin();
                    			if(BaseApplication.mCurrentBindInfo != null){
                    				summary = BaseApplication.mCurrentBindInfo.userName + summary;
                    			}
                    		}
                            notification = buildNotification(context, messageCount, title, summary, null, mbundle);
                            
                            // For type 6, the first local Subscribe with this seId gets
                            // remindTimes incremented and saved, and BaseApplication.restNum grows
                            // by one. This happens only when a match exists and isFree is not 1.
                            List<Subscribe> subList = SubscribeManager.getInstance().queryByField("seId", se_id);
                            if(subList != null && subList.size() != 0){
                            	if(BaseApplication.isFree != 1){
                                	Subscribe subscribe = subList.get(0);
                                	subscribe.remindTimes ++;
                                	BaseApplication.restNum ++;
                                	SubscribeManager.getInstance().insertOrUpdate(subscribe);
                                }
                            }
                            
                        }
                        
                        // Type 7 prefixes the summary the same way type 6 does, but touches no
                        // subscription counts.
                        if(bussType == 7) {
                        	mbundle.putInt("asso_id", se_id);
                        	if(BaseApplication.mCurrentBindInfo != null){
                    			summary = BaseApplication.mCurrentBindInfo.userName + summary;
                    		}else{
                    			BaseApplication.checkLogin();
                    			if(BaseApplication.mCurrentBindInfo != null){
                    				summary = BaseApplication.mCurrentBindInfo.userName + summary;
                    			}
                    		}
                            notification = buildNotification(context, messageCount, title, summary, null, mbundle);
                        }
                        if(bussType == 10) {
                        	mbundle.putInt("asso_id", se_id);
                        	if(BaseApplication.mCurrentBindInfo != null){
                        		// Type 10 rewrites the title rather than the summary: for example,
                        		// user name A and title T give "A的:T报告".
                        		title = BaseApplication.mCurrentBindInfo.userName+"的:"+title+"报告";
                    		}else{
                    			BaseApplication.checkLogin();
                    			if(BaseApplication.mCurrentBindInfo != null){
                    				title = BaseApplication.mCurrentBindInfo.userName+"的:"+title+"报告";
                    			}
                    		}
                            notification = buildNotification(context, messageCount, title, summary, url, mbundle);
                        }
                        if(bussType == 5) {
                        	mbundle.putInt("asso_id", se_id);
                            notification = buildNotification(context, messageCount, title, summary, null, mbundle);
                        }
                        
                        // notification stays null for any type other than 0, 1, 2, 3, 5, 6, 7 and
                        // 10. In that case nothing is posted, although the counter has already
                        // advanced.
                        if(notification != null) {
                        	// Using messageCount as the id keeps earlier notifications on screen
                        	// instead of replacing them.
                        	mNotificationManager.notify(messageCount, notification);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON fails in the JSONObject constructor, before the counter
                        // is touched, and the error is only printed.
                        e.printStackTrace();
                    }
                }
                break;
            }

            case 10002:
                String clientId = bundle.getString("clientid");
                LogUtil.d("--getui clientId==" + clientId);
                // A null or empty client id is ignored. Otherwise it is kept in
                // BaseApplication.mPushUserId and saved to preferences before any binding.
                if(!TextUtils.isEmpty(clientId)){
                	BaseApplication.mPushUserId = clientId;
                    
                    SharedPreferencesUtil.saveClientId(BaseApplication.mContext, BaseApplication.mPushUserId);
                    LogUtil.d("--getui islogin userid=="+BaseApplication.checkLogin());
                    // Binding happens only for a logged-in user; the response handler adds nothing
                    // to the default success handling.
                    if(BaseApplication.checkLogin()){
                    	HttpManager.getInstance().bindPush(true, new JsonHttpResponseHandler() {
    						@Override
    						public void onSuccess(int statusCode, Header[] headers,
    								JSONArray response) {
    							super.onSuccess(statusCode, headers, response);
    							
    						}
    					});
                    }
                }
                break;

                default:
            }
    	}
    	
    }


    /**
     * Builds an auto-cancelling notification with the default sound. Tapping it broadcasts an
     * Intent with action "jiazhanghui_message_push_notification_action" that carries mbundle under
     * "bundle". The title serves as both ticker text and content title, and mShowContent is the
     * content text.
     */
    @SuppressLint("NewApi")
    public Notification buildNotification(Context context, int messageCount, String title, String mShowContent, String bigContent, Bundle mbundle) {
        Notification notification;
        if (Integer.parseInt(android.os.Build.VERSION.SDK) > 20) {
            notification = new Notification(R.drawable.logo, title, System.currentTimeMillis());
        } else {
            notification = new Notification(R.drawable.logo, title, System.currentTimeMillis());
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        Intent intent = new Intent();
        intent.setAction("jiazhanghui_message_push_notification_action");
        
        intent.putExtra("bundle", mbundle);

        // Using messageCount as the request code gives each notification its own PendingIntent.
        // With a shared code, FLAG_UPDATE_CURRENT would let a newer push overwrite the extras an
        // older notification delivers.
        PendingIntent pi = PendingIntent.getBroadcast(context, messageCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, mShowContent, pi);
        return notification;
    }
}
