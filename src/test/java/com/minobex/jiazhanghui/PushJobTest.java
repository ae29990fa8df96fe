package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.IndexActivity_;
import com.minobex.jiazhanghui.base.WebViewFragment_;
import com.minobex.jiazhanghui.camera.TakePhotoListFragment_;
import com.minobex.jiazhanghui.info.NewsDetailFragment_;
import com.minobex.jiazhanghui.profile.MessageDetailFragment_;
import com.minobex.jiazhanghui.subscribe.ExamListFragment_;
import com.minobex.jiazhanghui.subscribe.ExamScoreFragment1_;
import com.minobex.jiazhanghui.subscribe.KnowledgePointListFragment_;
import com.minobex.jiazhanghui.utils.SharedPreferencesUtil;

/**
 * J30: a payload from the push service shows a notification; its tap opens the screen of the push's
 * type, in the running app or, when the app is not in front, through a newly started main screen.
 */
public class PushJobTest extends JobTestSupport {

	/** One payload of each type that the app routes, and the screen each one opens. */
	private static final Object[][] PUSHES = {
			{ "{'bussType':0,'seId':1,'seName':'考试通知','title':'考试安排','summary':'期末考试'}", ExamListFragment_.class },
			{ "{'bussType':1,'assoId':25,'title':'高考新政','summary':'解读','url':'%snews/n25.html'}", NewsDetailFragment_.class },
			{ "{'bussType':2,'assoId':3,'title':'成绩已发布','summary':'请查看','url':'%smessage/3'}", MessageDetailFragment_.class },
			{ "{'bussType':3,'seId':2,'seName':'考试成绩','title':'成绩','summary':'期末成绩'}", ExamScoreFragment1_.class },
			{ "{'bussType':5,'seId':4,'title':'知识点','summary':'报告'}", KnowledgePointListFragment_.class },
			{ "{'bussType':6,'seId':5,'title':'评卷','summary':'的试卷已退回'}", TakePhotoListFragment_.class },
			{ "{'bussType':7,'seId':5,'title':'评卷','summary':'的试卷已评完'}", TakePhotoListFragment_.class },
			{ "{'bussType':10,'seId':4,'title':'期末','summary':'报告','url':'%sreport/knowledge?id=1','imgUrl':'x.png'}", WebViewFragment_.class } };

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Pushes the payload as the push service does; returns the notification that shows. */
	private Notification push(Object[] push) throws Exception {
		int before = shadowOf(notifications()).size();
		String payload = String.format(((String) push[0]).replace('\'', '"'), mServer.getBaseUrl());
		PushManager.sendPayload(RuntimeEnvironment.getApplication(), payload.getBytes(StandardCharsets.UTF_8));
		idle(100);
		assertEquals(before + 1, shadowOf(notifications()).size());
		// the app numbers its notifications by the count of messages received
		return shadowOf(notifications()).getNotification(SharedPreferencesUtil.getMessageCount(RuntimeEnvironment.getApplication()));
	}

	/** Checks that the screen on top of the main screen is the push's; a page shows the push's address. */
	private void assertOpened(IndexActivity_ index, Object[] push) throws Exception {
		Fragment top = index.getSupportFragmentManager().findFragmentById(index.mRootId);
		assertEquals(push[1], top.getClass());
		String url = String.format(((String) push[0]).replace('\'', '"'), mServer.getBaseUrl()).replaceAll(".*\"url\":\"([^\"]*)\".*|.*", "$1");
		if (!url.isEmpty()) {
			assertEquals(url, shadowOf(webView(top)).getLastLoadedUrl());
			assertPage(url);
		}
	}

	private static WebView webView(Fragment fragment) {
		for (int id : new int[] { R.id.news_detail_webview, R.id.message_detail_webview, R.id.webview_fragment_view }) {
			if (fragment.getView().findViewById(id) != null)
				return (WebView) fragment.getView().findViewById(id);
		}
		throw new AssertionError("no page in " + fragment);
	}

	@Test
	public void tapOnAPushOpensItsScreenInTheRunningApp() throws Exception {
		IndexActivity_ index = openMain();
		logIn(index, "13800001201", "112233");
		int restNum = BaseApplication.restNum;
		for (Object[] push : PUSHES) {
			push(push).contentIntent.send();
			idle(300);
			assertOpened(index, push);
		}
		// the type 6 push brings one more free use to a user without the free privilege
		assertEquals(restNum + 1, BaseApplication.restNum);
	}

	@Test
	public void tapOnAPushStartsTheMainScreenOnItsScreenWhenTheAppIsNotInFront() throws Exception {
		logIn(openMain(), "13800000001", "123456");
		// the user leaves the app: the system no longer reports it in front
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		for (Object[] push : PUSHES) {
			push(push).contentIntent.send();
			idle(100);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(IndexActivity_.class.getName(), started.getComponent().getClassName());
			IndexActivity_ opened = Robolectric.buildActivity(IndexActivity_.class, started).setup().get();
			idle(300);
			assertOpened(opened, push);
			assertEquals(1, opened.getSupportFragmentManager().getBackStackEntryCount());
		}
	}
}
