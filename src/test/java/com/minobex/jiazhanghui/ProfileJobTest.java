package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.minobex.jiazhanghui.base.GuideActivity_;
import com.minobex.jiazhanghui.base.IndexActivity_;
import com.minobex.jiazhanghui.camera.CameraActivity;
import com.minobex.jiazhanghui.camera.CameraFragment;
import com.minobex.jiazhanghui.manager.BindInfoManager;
import com.minobex.jiazhanghui.manager.UserManager;
import com.minobex.jiazhanghui.mode.BindInfo;
import com.minobex.jiazhanghui.mode.User;

/**
 * The me tab's jobs: profile (J20), avatar (J21), bind a student (J23), messages (J24), question
 * (J26) and settings (J27), from the launcher, logged in, against the replacement server.
 */
public class ProfileJobTest extends JobTestSupport {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private ActivityController<IndexActivity_> mIndexController;
	private IndexActivity_ mIndex;

	/** Closes the main screen as Android would, so its fragments leave the event bus; forgets the account. */
	@After
	public void closeMain() {
		if (mIndexController != null) {
			mIndexController.pause().stop().destroy();
		}
		// as after a fresh install, the next login takes the account and its student from the server
		UserManager.getInstance().clear(User.class);
		BindInfoManager.getInstance().clear(BindInfo.class);
	}

	/** Runs the main looper, its clock going on as on a device, until the condition holds. */
	private static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			idle(50);
			Thread.sleep(20);
		}
	}

	private View view(int id) {
		return mIndex.findViewById(id);
	}

	/** The text that the view shows, null while it is not on the screen. */
	private String text(int id) {
		TextView view = (TextView) view(id);
		return view == null ? null : view.getText().toString();
	}

	private void tap(int id) {
		view(id).performClick();
		idle(400);
	}

	private void type(int id, String value) {
		((TextView) view(id)).setText(value);
	}

	/** The latest toast's text, null before any. */
	private static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		return text == null ? null : text.trim();
	}

	private static void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle(400);
	}

	/** The row of the list on the screen that shows the text, null when none does. */
	private View row(int listId, String text) {
		ListView list = ((PullToRefreshListView) view(listId)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private ListView list(int listId) {
		return ((PullToRefreshListView) view(listId)).getRefreshableView();
	}

	/** Waits until the list holds n rows (besides its load-more footer) and is laid out. */
	private void rows(int listId, int n) throws Exception {
		until(() -> list(listId).getCount() - list(listId).getFooterViewsCount() == n);
		idle(100);
	}

	/** The load-more footer's text while it shows, else null. */
	private String footer(int listId) {
		ListView list = list(listId);
		View text = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		return text.getVisibility() == View.VISIBLE ? ((TextView) text).getText().toString() : null;
	}

	/** A finger's scroll a little up, then down to the list's end (no time passes). */
	private void scrollToEnd(int listId) {
		ListView list = list(listId);
		list.scrollListBy(-list.getHeight() / 2);
		while (list.canScrollList(1)) {
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	/** Scrolls to the top and pulls the list down past the refresh distance (no time passes). */
	private void pull(int listId) {
		ListView list = list(listId);
		while (list.canScrollList(-1)) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		pull(view(listId));
	}

	/** Stops the server, scrolls the list to its end, waits for the failure, and starts the server again. */
	private void failNextPage(int listId) throws Exception {
		int port = Uri.parse(mServer.getBaseUrl()).getPort();
		BackendServer.stop();
		scrollToEnd(listId);
		until(() -> "数据请求异常".equals(toast()));
		mServer = BackendServer.start(port);
	}

	/** Whether the unread mark of the message with this title shows; null while the row is not on the screen. */
	private Boolean unread(String title) {
		View row = row(R.id.message_list_list, title);
		return row == null ? null : row.findViewById(R.id.message_list_item_has_read_icon).getVisibility() == View.VISIBLE;
	}

	private static int shownWidth(ImageView image) {
		return image == null || !(image.getDrawable() instanceof BitmapDrawable) ? 0
				: ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	/** Starts from the launcher, logs in from the me tab and shows the tab. */
	private void openProfile(String mobile, String password) throws Exception {
		launch();
		next(GuideActivity_.class).mViewPagerAction.performClick();
		mIndexController = Robolectric.buildActivity(IndexActivity_.class,
				shadowOf(mApp).getNextStartedActivity()).setup();
		mIndex = mIndexController.get();
		logIn(mIndex, mobile, password);
		mIndex.mTabProfileLayout.performClick();
		idle(100);
	}

	private void openUserInfo() throws Exception {
		openProfile("13800000001", "123456");
		tap(R.id.profile_account_layout);
		until(() -> "王丽".equals(text(R.id.user_info_name_value)));
	}

	/** Taps the avatar row and a choice of its dialog; returns the camera screen that opens. */
	private ActivityController<CameraActivity> openCamera(int choice) {
		tap(R.id.user_info_avatar_layout);
		tapInDialog(choice);
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		idle(100);
		return camera;
	}

	/** Answers the picker that the camera screen started with a picture of the given size, as a gallery app would. */
	private static void pickPicture(CameraActivity camera, int width, int height) throws Exception {
		ShadowActivity.IntentForResult picker = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(camera.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Crops on the cropper, closes the camera screen, and waits for the avatar on the user info and the me tab. */
	private void cropAndSeeAvatar(ActivityController<CameraActivity> camera, int size) throws Exception {
		idle(600);
		camera.get().findViewById(R.id.cropper_button_crop).performClick();
		assertTrue(camera.get().isFinishing());
		camera.pause().stop().destroy();
		until(() -> "upload-1.jpg".equals(mServer.getStore().getUser("u1001").imgIdxName));
		byte[] upload = mServer.getStore().getImage("upload-1.jpg");
		assertEquals(size, BitmapFactory.decodeByteArray(upload, 0, upload.length).getWidth());
		until(() -> shownWidth((ImageView) view(R.id.user_info_avatar)) == size);
		tap(R.id.user_info_back);
		until(() -> shownWidth((ImageView) view(R.id.profile_avatar)) == size);
	}

	@Test
	public void profileShowsAndEditsTheUser() throws Exception {
		openProfile("13800000001", "123456");
		assertEquals("小明妈妈", text(R.id.profile_nick));
		assertEquals("20150101", text(R.id.profile_bind_stu_no));
		until(() -> shownWidth((ImageView) view(R.id.profile_avatar)) == 48);

		tap(R.id.profile_account_layout);
		until(() -> "王丽".equals(text(R.id.user_info_name_value)));
		assertEquals("小明妈妈", text(R.id.user_info_nick_value));
		assertEquals("13800000001", text(R.id.user_info_mobile_value));

		tap(R.id.user_info_nick_layout);
		assertEquals("修改昵称", text(R.id.update_user_title));
		assertEquals("小明妈妈", text(R.id.update_user_new));
		type(R.id.update_user_new, "");
		tap(R.id.update_user_confirm);
		assertEquals("昵称不能为空", toast());
		type(R.id.update_user_new, "明明妈");
		tap(R.id.update_user_confirm);
		until(() -> "明明妈".equals(text(R.id.user_info_nick_value)));

		tap(R.id.user_info_name_layout);
		type(R.id.update_user_new, "王丽华");
		tap(R.id.update_user_confirm);
		until(() -> "王丽华".equals(text(R.id.user_info_name_value)));

		tap(R.id.user_info_email_layout);
		type(R.id.update_user_new, "wangli@163.com");
		tap(R.id.update_user_confirm);
		until(() -> "wangli@163.com".equals(text(R.id.user_info_email_value)));
		assertEquals("明明妈", mServer.getStore().getUser("u1001").nick);
		assertEquals("王丽华", mServer.getStore().getUser("u1001").userName);
		assertEquals("wangli@163.com", mServer.getStore().getUser("u1001").email);

		tap(R.id.user_info_back);
		assertEquals("明明妈", text(R.id.profile_nick));

		// the network is down when the user info loads: its progress goes
		int port = Uri.parse(mServer.getBaseUrl()).getPort();
		BackendServer.stop();
		tap(R.id.profile_account_layout);
		until(() -> "数据请求异常".equals(toast()));
		idle(50);
		assertEquals(View.GONE, view(R.id.infor_list_progress).getVisibility());
		mServer = BackendServer.start(port);
	}

	@Test
	public void avatarFromTheCameraIsUploadedAndShown() throws Exception {
		openUserInfo();
		ActivityController<CameraActivity> camera = openCamera(R.id.camera_select_dialog_camera);
		// home: the camera is free for other apps until the screen is back
		Field lens = CameraFragment.class.getDeclaredField("mCamera");
		lens.setAccessible(true);
		Camera open = (Camera) lens.get(camera.get().getSupportFragmentManager().findFragmentByTag(CameraFragment.TAG));
		camera.pause().stop();
		assertTrue(shadowOf(open).isReleased());
		camera.restart().resume();
		camera.get().findViewById(R.id.camera_button_take).performClick();
		// the camera shadow's picture: Robolectric's bitmaps are 100 x 100 when the data gives no size
		cropAndSeeAvatar(camera, 100);
	}

	@Test
	public void avatarFromTheAlbumIsCroppedSquare() throws Exception {
		openUserInfo();
		ActivityController<CameraActivity> camera = openCamera(R.id.camera_select_dialog_album);
		pickPicture(camera.get(), 60, 40);
		cropAndSeeAvatar(camera, 40);
	}

	@Test
	public void albumInTheCameraScreenLeadsToTheCropper() throws Exception {
		openUserInfo();
		ActivityController<CameraActivity> camera = openCamera(R.id.camera_select_dialog_camera);
		camera.get().findViewById(R.id.camera_button_album).performClick();
		pickPicture(camera.get(), 30, 50);
		assertFalse(camera.get().isFinishing());
		cropAndSeeAvatar(camera, 30);
	}

	@Test
	public void studentBoundFromTheListThenUnbound() throws Exception {
		openProfile("13800000002", "654321");
		assertEquals("", text(R.id.profile_bind_stu_no));
		tap(R.id.profile_bind_layout);
		type(R.id.bind_student_input, "20150102");
		tap(R.id.bind_studentschool_input);
		until(() -> row(R.id.school_list_listview, "苏州外国语学校") != null);
		row(R.id.school_list_listview, "第一中学").performClick();
		idle(400);
		assertEquals("第一中学", text(R.id.bind_studentschool_input));
		assertEquals("20150102", text(R.id.bind_student_input));

		tap(R.id.bind_student_action);
		assertEquals("请输入学生姓名", toast());
		type(R.id.bind_student_input, "20150199");
		type(R.id.bind_studentname_input, "李小红");
		tap(R.id.bind_student_action);
		until(() -> "该学校没有这个学号，请核对".equals(toast()));
		type(R.id.bind_student_input, "20150102");
		tap(R.id.bind_student_action);
		until(() -> "李小红".equals(text(R.id.bind_student_success_name_value)));
		assertEquals("20150102", text(R.id.bind_student_success_number_value));
		assertEquals("第一中学", text(R.id.bind_student_success_school_value));
		assertEquals("20150102", mServer.getStore().getBindings("u1002").get(0).getAsJsonObject().get("stuNo").getAsString());

		// the success screen's button leads to the services
		tap(R.id.bind_student_unbind);
		assertEquals(Integer.parseInt(mIndex.mTabFoundLayout.getTag().toString()), mIndex.mCurrentIndex);
		mIndex.mTabProfileLayout.performClick();
		idle(100);
		assertEquals("20150102", text(R.id.profile_bind_stu_no));
		tap(R.id.profile_bind_layout);
		assertEquals("李小红", text(R.id.bind_student_success_name_value));
		tap(R.id.bind_student_unbindno);
		tapInDialog(R.id.common_alert_dialog_confirm);
		until(() -> "".equals(text(R.id.profile_bind_stu_no)));
		assertEquals(0, mServer.getStore().getBindings("u1002").size());
		tap(R.id.profile_bind_layout);
		assertNotNull(view(R.id.bind_student_input));
	}

	/**
	 * Pages a list of 25 rows, 20 a page: a page that failed is asked again; after the end a pull
	 * pages again; a pull while the next page loads is dropped, and so is a scroll to the end while
	 * a pull loads (the first page then takes the list's place).
	 */
	private void pagesOnceEach(int list, String end) throws Exception {
		rows(list, 20);
		failNextPage(list);
		scrollToEnd(list);
		rows(list, 25);
		scrollToEnd(list);
		until(() -> end.equals(footer(list)));
		pull(list);
		rows(list, 20);
		idle(1000);
		scrollToEnd(list);
		pull(list);
		rows(list, 25);
		idle(1000);
		pull(list);
		scrollToEnd(list);
		settle(500);
		scrollToEnd(list);
		rows(list, 25);
	}

	@Test
	public void schoolListPagesOnceEach() throws Exception {
		openProfile("13800000002", "654321");
		tap(R.id.profile_bind_layout);
		tap(R.id.bind_studentschool_input);
		pagesOnceEach(R.id.school_list_listview, "没有更多数据了");
	}

	@Test
	public void schoolSearchPagesEachSearch() throws Exception {
		openProfile("13800000002", "654321");
		tap(R.id.profile_bind_layout);
		tap(R.id.bind_studentschool_input);
		until(() -> row(R.id.school_list_listview, "第一中学") != null);
		tap(R.id.search_action);
		int list = R.id.school_search_list;
		type(R.id.school_search_ext, "学校");
		tap(R.id.school_search_action);
		rows(list, 20);
		// a page that failed is asked again
		failNextPage(list);
		scrollToEnd(list);
		rows(list, 21);
		// after the end of one search, the next search pages again
		scrollToEnd(list);
		until(() -> "没有更多了".equals(footer(list)));
		tap(R.id.school_search_ext);
		type(R.id.school_search_ext, "校");
		tap(R.id.school_search_action);
		rows(list, 20);
		scrollToEnd(list);
		rows(list, 21);
		// a scroll to the end while a search loads is dropped: the search's first page takes the
		// list's place
		type(R.id.school_search_ext, "学校");
		((TextView) view(R.id.school_search_ext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		scrollToEnd(list);
		rows(list, 20);
		// a search while the next page loads is dropped; the page is added, and the search goes
		// through when tried again
		scrollToEnd(list);
		view(R.id.school_search_ext).performClick();
		type(R.id.school_search_ext, "第一");
		view(R.id.school_search_action).performClick();
		rows(list, 21);
		tap(R.id.school_search_ext);
		tap(R.id.school_search_action);
		rows(list, 2);
		assertNotNull(row(list, "南京第一中学"));
	}

	@Test
	public void schoolSearchKeepsItsHistoryAndLeavesNoStaleScreen() throws Exception {
		openProfile("13800000002", "654321");
		tap(R.id.profile_bind_layout);
		tap(R.id.bind_studentschool_input);
		until(() -> row(R.id.school_list_listview, "第一中学") != null);
		tap(R.id.search_action);
		type(R.id.school_search_ext, "第一");
		tap(R.id.school_search_action);
		until(() -> row(R.id.school_search_list, "南京第一中学") != null);
		assertNull(row(R.id.school_search_list, "第二中学"));
		tap(R.id.search_back);
		until(() -> row(R.id.school_list_listview, "第一中学") != null);
		tap(R.id.search_action);
		until(() -> row(R.id.school_search_list, "清除搜索记录") != null);
		row(R.id.school_search_list, "第一").performClick();
		until(() -> row(R.id.school_search_list, "南京第一中学") != null);
		row(R.id.school_search_list, "南京第一中学").performClick();
		idle(400);
		assertEquals("南京第一中学", text(R.id.bind_studentschool_input));

		// Back leaves the bind screen; on the me tab the next Back asks before leaving the app
		mIndex.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(400);
		assertNull(view(R.id.bind_student_root));
		mIndex.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
	}

	@Test
	public void messageOpensItsPageAndIsMarkedRead() throws Exception {
		openProfile("13800000001", "123456");
		tap(R.id.profile_notification);
		until(() -> unread("欢迎使用家长会") != null);
		assertFalse(unread("欢迎使用家长会"));
		assertTrue(unread("成绩已发布"));

		row(R.id.message_list_list, "成绩已发布").findViewById(R.id.message_list_item_more).performClick();
		idle(400);
		WebView page = (WebView) view(R.id.message_detail_webview);
		assertEquals(mServer.getBaseUrl() + "message/3", shadowOf(page).getLastLoadedUrl());
		assertPage(mServer.getBaseUrl() + "message/3", "成绩已发布", "2015-11-12 18:00:00", "王小明的期中考试成绩已发布，请查看。");
		settle(500);
		tap(R.id.message_detail_back);
		until(() -> Boolean.FALSE.equals(unread("成绩已发布")));
		assertTrue(unread("期中考试安排"));

		// opened again, the list comes from the server, which keeps the read mark
		tap(R.id.message_list_back);
		tap(R.id.profile_notification);
		until(() -> unread("期中考试安排") != null);
		assertFalse(unread("成绩已发布"));
		assertTrue(unread("期中考试安排"));
	}

	@Test
	public void messagesPageOnceEach() throws Exception {
		openProfile("13800000002", "654321");
		tap(R.id.profile_notification);
		pagesOnceEach(R.id.message_list_list, "没有更多消息了");
	}

	@Test
	public void questionIsSentWithTheEmail() throws Exception {
		openProfile("13800000001", "123456");
		tap(R.id.profile_question);
		type(R.id.profile_question_edit, "成绩什么时候发布？");
		assertEquals("9/255", text(R.id.profile_txt));
		type(R.id.profile_question_email, "wangli@qq.com");
		tap(R.id.profile_question_commit);
		until(() -> "提交成功！".equals(toast()));
		assertEquals("成绩什么时候发布？", mServer.getStore().getQuestions().get(0).getAsJsonObject().get("content").getAsString());
		assertEquals("wangli@qq.com", mServer.getStore().getQuestions().get(0).getAsJsonObject().get("contact").getAsString());
		assertNull(view(R.id.question_root));
	}

	@Test
	public void pushSwitchIsKeptAndImageCacheCleared() throws Exception {
		openProfile("13800000001", "123456");
		until(() -> shownWidth((ImageView) view(R.id.profile_avatar)) == 48);
		File images = new File(mApp.getCacheDir(), "img");
		assertTrue(images.list().length > 0);
		tap(R.id.profile_setting);

		View push = view(R.id.setting_push_switch);
		assertTrue(push.isSelected());
		tap(R.id.setting_push_switch);
		assertFalse(push.isSelected());
		assertFalse(mApp.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("switchstate", true));
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		byte[] payload = "{\"bussType\":1,\"assoId\":2,\"title\":\"成绩已发布\",\"summary\":\"请查看\"}".getBytes("UTF-8");
		PushManager.sendPayload(mApp, payload);
		idle(100);
		assertEquals(0, shadowOf(notifications).size());
		tap(R.id.setting_push_switch);
		PushManager.sendPayload(mApp, payload);
		idle(100);
		assertEquals(1, shadowOf(notifications).size());

		tap(R.id.setting_cache);
		tapInDialog(R.id.common_alert_dialog_confirm);
		assertEquals(0, images.list().length);
	}
}
