/*
 * Handles taps on push notifications by unpacking the Bundle stored under "bundle". If the app is
 * in the foreground and the top BaseActivity has a non-zero mRootId, it opens the fragment
 * matching the biss_type code into that container. Otherwise it passes the whole bundle to
 * IndexActivity.messageShow. The keys read here are the ones PushGetuiReceiver writes when it
 * builds each notification.
 */
package com.minobex.jiazhanghui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minobex.jiazhanghui.camera.TakePhotoListFragment;
import com.minobex.jiazhanghui.info.NewsDetailFragment;
import com.minobex.jiazhanghui.mode.News;
import com.minobex.jiazhanghui.profile.MessageDetailFragment;
import com.minobex.jiazhanghui.subscribe.ExamListFragment;
import com.minobex.jiazhanghui.subscribe.ExamScoreFragment1;
import com.minobex.jiazhanghui.subscribe.KnowledgePointListFragment;
import com.minobex.jiazhanghui.utils.CommonUtil;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("bundle");
        // asso_id defaults to -1 when absent. For types 0, 3, 5, 6, 7 and 10, PushGetuiReceiver
        // stores the payload's seId here; for types 1 and 2 it stores assoId.
        int asso_id = bundle.getInt("asso_id", -1);
        int se_id = bundle.getInt("se_id", -1);
        String title = bundle.getString("title");
        int biss_type = bundle.getInt("biss_type", -1);
        String url = bundle.getString("url");
        String img_url = bundle.getString("img_url");
        String summary = bundle.getString("summary");
        String se_name = bundle.getString("se_name");
        int position = bundle.getInt("position");
        // Being in the foreground is not enough on its own: the top activity must also have a
        // non-zero mRootId, because every branch below adds its fragment under that id.
        boolean isFront = CommonUtil.isRunningForeground(BaseApplication.mContext)
                && ((BaseActivity) BaseApplication.getTopActivity()).mRootId != 0;
        if (isFront) { //应用在前台
            switch (biss_type) {
                case 0:
                    ExamListFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, se_name, asso_id);
                    break;
                case 1: {
                	// Type 1 rebuilds a News from the pushed fields: asso_id becomes the string
                	// newsId, img_url becomes imgIdxName and url becomes shareUrl.
                	News news = new News();
                    news.newsId = String.valueOf(asso_id);
                    news.title = title;
                    news.summary = summary;
                    news.imgIdxName = img_url;
                    news.shareUrl = url;
                    NewsDetailFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, news, position);
                	break;
                }
                case 2:
                    MessageDetailFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, asso_id,position,url,null);
                    break;
                case 3:
                    ExamScoreFragment1.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, se_name, asso_id);
                    break;
                case 5:
                    // Types 5, 6, 7 and 10 open nothing unless checkLogin() reports a logged-in
                    // user, but the analytics event below still fires.
                    if (BaseApplication.checkLogin()) {
                        KnowledgePointListFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, asso_id);
                    }
                    break;
                case 6:
                    if (BaseApplication.checkLogin()) {
                        TakePhotoListFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, false);
                    }
                    break;
                case 7:
                    if (BaseApplication.checkLogin()) {
                        TakePhotoListFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, false);
                    }
                    break;

                case 10:
                    if (BaseApplication.checkLogin()) {
                        WebViewFragment.add(((BaseActivity) BaseApplication.getTopActivity()).mRootId, url, title);
                    }
                    break;


                default:
                    break;
            }
            // Recorded for every foreground tap, including unknown types that fell through to
            // default.
            CommonUtil.umengEvent("push_message", "类型","");
        } else { //应用在后台
        	// In the background nothing is opened here; the unchanged bundle goes to
        	// IndexActivity.messageShow with the receiver's context.
        	IndexActivity.messageShow(context, bundle);
        }
    }
}
