package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.GuideActivity_;
import com.minobex.jiazhanghui.base.IndexActivity_;
import com.minobex.jiazhanghui.base.SplashActivity_;
import com.minobex.jiazhanghui.camera.AlbumActivity;
import com.minobex.jiazhanghui.camera.GalleryActivity;
import com.minobex.jiazhanghui.camera.ShowPicActivity;
import com.minobex.jiazhanghui.camera.TakePhotoDetailActivity;
import com.minobex.jiazhanghui.camera.TakePicActivity;
import com.minobex.jiazhanghui.camera.TakePicActivity_;
import com.minobex.jiazhanghui.subscribe.SubscribeFragment;

/** J28 photograph exam papers and upload them, J29 the photo history and its reports. */
public class CameraJobTest extends JobTestSupport {

	/** The screens the app started, in order; a finished one is destroyed as Android would. */
	private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<>();

	private IndexActivity_ mIndex;

	/** The process ends: its screens close. */
	@After
	public void closeScreens() {
		mScreens.forEach(screen -> screen.get().finish());
		reap();
	}

	/** Creates the activity that the app started last, after destroying those that finished. */
	private <T extends Activity> ActivityController<T> open(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		reap();
		ActivityController<T> screen = Robolectric.buildActivity(expected, intent).setup();
		mScreens.add(screen);
		return screen;
	}

	private void reap() {
		mScreens.removeIf(screen -> screen.get().isFinishing() && screen.pause().stop().destroy() != null);
	}

	/** A screen comes back to the front once those above it have finished. */
	private void back(ActivityController<? extends Activity> screen) {
		reap();
		screen.pause().resume();
		idle(100);
	}

	/**
	 * The upload screen is singleTop: a CLEAR_TOP start of it closes the screens above it and hands
	 * the intent to the open one.
	 */
	private void clearTop(ActivityController<TakePhotoDetailActivity> upload) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TakePhotoDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(intent.getComponent(), 0).launchMode);
		mScreens.subList(mScreens.indexOf(upload) + 1, mScreens.size()).forEach(screen -> screen.get().finish());
		upload.newIntent(intent);
		back(upload);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * A first open from the launcher in a fresh process (no screens left from an earlier test), logged
	 * in, on the camera tab.
	 */
	private void logInAndOpenCameraTab(String mobile, String password) throws Exception {
		BaseApplication.clearStack();
		mScreens.add(Robolectric.buildActivity(SplashActivity_.class).setup());
		idle(1600);
		open(GuideActivity_.class).get().mViewPagerAction.performClick();
		mIndex = open(IndexActivity_.class).get();
		logIn(mIndex, mobile, password);
		mIndex.mTabCameraLayout.performClick();
		idle(100);
	}

	/** The camera shows its preview once the device gives it the surface. */
	private static ActivityController<TakePicActivity_> surface(ActivityController<TakePicActivity_> camera) {
		SurfaceView view = camera.get().findViewById(R.id.surfaceView);
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return camera;
	}

	/** Camera tab, a shot confirmed: the upload screen. */
	private ActivityController<TakePhotoDetailActivity> shootOnePaper() {
		mIndex.getFragmentByTag("takephoto").getView().findViewById(R.id.index_camera_take).performClick();
		surface(open(TakePicActivity_.class)).get().findViewById(R.id.takepicture).performClick();
		open(ShowPicActivity.class).get().findViewById(R.id.showpic_submit).performClick();
		return open(TakePhotoDetailActivity.class);
	}

	/** Waits for the upload token that the upload screen asks for when it opens. */
	private static void tokenArrived(ActivityController<TakePhotoDetailActivity> upload) throws Exception {
		Field token = TakePhotoDetailActivity.class.getDeclaredField("mUpToken");
		token.setAccessible(true);
		waitFor(() -> token.get(upload.get()) != null);
	}

	/** Pictures saved on the device, which its gallery lists. */
	private void galleryHolds(String... names) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (String name : names) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			try (Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				row.moveToFirst();
				File file = new File(row.getString(0));
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), getClass().getResourceAsStream("/backend/files/camera-paper.png").readAllBytes());
			}
		}
	}

	/** Upload screen: the add cell, then the album in its popup; picks the first pictures there. */
	private void addFromAlbum(ActivityController<TakePhotoDetailActivity> upload, int count) throws Exception {
		GridView grid = upload.get().findViewById(R.id.takePhoto_gridview);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		AlbumActivity album = open(AlbumActivity.class).get();
		GridView pictures = album.findViewById(R.id.album_grid_view);
		for (int i = 0; i < count; i++) {
			pictures.performItemClick(null, i, i);
		}
		album.findViewById(R.id.album_finish).performClick();
		clearTop(upload);
	}

	/** The photo history shown on the screen under this tag, once its first rows are there. */
	private static ListView history(Activity screen, String tag) throws Exception {
		waitFor(() -> {
			idle(100); // the list opens, and asks for its rows, after short delays
			Fragment fragment = ((com.minobex.jiazhanghui.base.BaseActivity) screen).getFragmentByTag(tag);
			return fragment != null && fragment.getView() != null && rows(list(fragment)) > 0;
		});
		return list(((com.minobex.jiazhanghui.base.BaseActivity) screen).getFragmentByTag(tag));
	}

	private static ListView list(Fragment fragment) {
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.takepic_photolist_list)).getRefreshableView();
	}

	/** Rows of the history, without its load-more footer. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Waits for the view to be there and ready (screens open and load after short delays). */
	private static <V extends View> V ready(Activity screen, int id, Predicate<V> ready) throws Exception {
		waitFor(() -> {
			idle(100);
			V view = screen.findViewById(id);
			return view != null && ready.test(view);
		});
		return screen.findViewById(id);
	}

	/** Scrolls the row into view and returns it. */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		idle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls to the end of the list: the load-more footer's text, "" while it is hidden. */
	private static String footer(ListView list) {
		row(list, rows(list) - 1);
		TextView text = (TextView) ((ViewGroup) list.getAdapter().getView(rows(list), null, list)).getChildAt(0);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	@Test
	public void photographPapersPickFromAlbumAndUpload() throws Exception {
		logInAndOpenCameraTab("13800001201", "112233");
		galleryHolds("a.png", "b.png");

		// a shot, kept; the camera shoots again; the second shot is confirmed
		mIndex.getFragmentByTag("takephoto").getView().findViewById(R.id.index_camera_take).performClick();
		ActivityController<TakePicActivity_> camera = surface(open(TakePicActivity_.class));
		// the camera is asked for no focus mode that it lacks (Robolectric's focuses on "auto" only)
		Field lens = TakePicActivity.class.getDeclaredField("camera");
		lens.setAccessible(true);
		Camera.Parameters parameters = ((Camera) lens.get(camera.get())).getParameters();
		assertTrue(parameters.getSupportedFocusModes().contains(parameters.getFocusMode()));
		camera.get().findViewById(R.id.takepicture).performClick();
		open(ShowPicActivity.class).get().findViewById(R.id.showpic_add).performClick();
		back(camera);
		assertEquals("完成(1/10)", text(camera.get().getWindow().getDecorView(), R.id.camera_complete));
		camera.get().findViewById(R.id.takepicture).performClick();
		open(ShowPicActivity.class).get().findViewById(R.id.showpic_submit).performClick();
		ActivityController<TakePhotoDetailActivity> upload = open(TakePhotoDetailActivity.class);
		assertTrue(camera.get().isFinishing());
		View screen = upload.get().getWindow().getDecorView();
		assertEquals("新用户免费体验剩余1次。继续订购", text(screen, R.id.takephoto_tiyanNum));
		GridView grid = upload.get().findViewById(R.id.takePhoto_gridview);
		assertEquals(3, grid.getCount());

		// two from the album; the preview of one, deleted there
		addFromAlbum(upload, 2);
		assertEquals(5, grid.getCount());
		grid.performItemClick(null, 3, 3);
		GalleryActivity preview = open(GalleryActivity.class).get();
		assertNotNull(((ImageView) preview.findViewById(R.id.gallery01)).getDrawable());
		preview.findViewById(R.id.gallery_del).performClick();
		back(upload);
		assertEquals(4, grid.getCount());

		tokenArrived(upload);
		screen.findViewById(R.id.takephoto_commit).performClick();
		waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, BaseApplication.restNum);
		assertEquals(0, mServer.getStore().getUser("u1201").freeTime.get(0).getAsJsonObject().get("remindTimes").getAsInt());

		// the history opens on the upload screen, the new submission first
		ListView history = history(upload.get(), "takepic_photolist1");
		assertEquals("上传试卷3张", text(row(history, 0), R.id.camera_photolistitem_pic_title));

		// an older, rejected paper from there: the upload screen turns to its pictures
		row(history, 1).performClick();
		ready(upload.get(), R.id.repic_action, View::isShown).performClick();
		clearTop(upload);
		waitFor(() -> grid.getCount() == 2);
		assertEquals(0, upload.get().getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void noUsesLeftRefusesTheUploadAndOpensTheServices() throws Exception {
		logInAndOpenCameraTab("13800000002", "654321");
		mIndex.getFragmentByTag("takephoto").getView().findViewById(R.id.index_camera_help).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals("请上传已答题且评分的试卷，我们将根据试卷所得分数进行分析并生成报告。", text(help.getWindow().getDecorView(), R.id.txt1));
		help.findViewById(R.id.sure).performClick();
		assertFalse(help.isShowing());
		ActivityController<TakePhotoDetailActivity> upload = shootOnePaper();
		View screen = upload.get().getWindow().getDecorView();
		assertEquals("新用户免费体验剩余0次。继续订购", text(screen, R.id.takephoto_tiyanNum));

		screen.findViewById(R.id.takephoto_commit).performClick();
		idle(100);
		assertEquals("免费次数已用完，继续使用请前往订购哦!", ShadowToast.getTextOfLatestToast());
		Fragment services = upload.get().getSupportFragmentManager().findFragmentById(R.id.takephoto_root);
		assertTrue(services instanceof SubscribeFragment);
		assertTrue(services.getView().isShown());
	}

	@Test
	public void failedUploadEndsWithAMessageAndCanBeTriedAgain() throws Exception {
		logInAndOpenCameraTab("13800001201", "112233");
		ActivityController<TakePhotoDetailActivity> upload = shootOnePaper();
		View commit = upload.get().findViewById(R.id.takephoto_commit);
		tokenArrived(upload);

		// the network is down while the picture goes up
		int port = Uri.parse(mServer.getBaseUrl()).getPort();
		BackendServer.stop();
		commit.performClick();
		waitFor(() -> "上传图片失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(upload.get().mProgressDialog.isShowing());

		// back up, but the last use went on another device: the pictures go up, the server refuses
		mServer = BackendServer.start(port);
		JsonObject uses = mServer.getStore().getUser("u1201").freeTime.get(0).getAsJsonObject();
		uses.addProperty("remindTimes", 0);
		commit.performClick();
		waitFor(() -> "免费次数已用完，继续使用请前往订购哦!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(upload.get().mProgressDialog.isShowing());

		// more uses bought: the same press goes through
		uses.addProperty("remindTimes", 5);
		commit.performClick();
		waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, BaseApplication.restNum);
	}

	@Test
	public void historyPagesAndOpensPendingAndMarkedSubmissions() throws Exception {
		logInAndOpenCameraTab("13800001201", "112233");
		mIndex.getFragmentByTag("takephoto").getView().findViewById(R.id.index_camera_history).performClick();
		ListView history = history(mIndex, "takepic_photolist");
		assertEquals(20, rows(history));
		assertEquals("高一英语第二次月考", text(row(history, 0), R.id.camera_photolistitem_pic_title));
		assertEquals("时间：2015-05-14 20:30", text(row(history, 0), R.id.camera_photolistitem_pic_time));

		// to the end: the network is down as the last page is asked; asked again, it comes, then the end
		int port = Uri.parse(mServer.getBaseUrl()).getPort();
		BackendServer.stop();
		TextView more = (TextView) ((ViewGroup) history.getAdapter().getView(rows(history), null, history)).getChildAt(0);
		footer(history);
		waitFor(() -> more.getVisibility() != View.VISIBLE);
		mServer = BackendServer.start(port);
		waitFor(() -> footer(history).equals("没有更多数据了"));
		assertEquals(21, rows(history));

		// a pull refreshes to the first page, and the end is open again; a pull while that page is
		// slow to come leaves the list as it is
		row(history, 0);
		pull((View) history.getParent());
		waitFor(() -> rows(history) == 20);
		idle(1000);
		synchronized (mServer.getStore()) {
			footer(history);
			row(history, 0);
			pull((View) history.getParent());
		}
		waitFor(() -> rows(history) == 21);
		assertEquals("高一英语第二次月考", text(row(history, 0), R.id.camera_photolistitem_pic_title));

		// a paper waiting for review: its pictures and state
		row(history, 2).performClick();
		ready(mIndex, R.id.upload_gridview, (GridView grid) -> grid.getCount() == 2);
		assertEquals("试卷已上传，老师审核后开始评卷", text(mIndex.getWindow().getDecorView(), R.id.camera_state_txt));
		assertTrue(mIndex.findViewById(R.id.line_wait).isShown());
		mIndex.findViewById(R.id.camera_upload_back).performClick();

		// a marked paper: its report page, its picture, share
		row(history(mIndex, "takepic_photolist"), 3).performClick();
		ready(mIndex, R.id.takepic_img, (ImageView picture) -> picture.getDrawable() != null);
		assertEquals(mServer.getBaseUrl() + "pjsc/report/19.html",
				shadowOf((WebView) mIndex.findViewById(R.id.myWebview)).getLastLoadedUrl());
		assertPage(mServer.getBaseUrl() + "pjsc/report/19.html", "高一政治期中考试", "已出报告", "img/paper_19_1.png");
		mIndex.findViewById(R.id.knowledge_point_title_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_pop_wechat));
	}

	@Test
	public void rejectedPaperIsUploadedAgainWithItsOldPictures() throws Exception {
		logInAndOpenCameraTab("13800001201", "112233");
		galleryHolds("c.png");
		mIndex.getFragmentByTag("takephoto").getView().findViewById(R.id.index_camera_history).performClick();
		row(history(mIndex, "takepic_photolist"), 0).performClick();
		ready(mIndex, R.id.repic_action, View::isShown);
		assertEquals("照片不清晰，请把整张试卷拍全后重新上传", text(mIndex.getWindow().getDecorView(), R.id.camera_state_tips));
		// its picture shows (and so sits in the image cache)
		ready(mIndex, R.id.upload_gridview, (GridView pictures) -> pictures.getChildCount() == 1
				&& ((ImageView) pictures.getChildAt(0)).getDrawable() != null);

		mIndex.findViewById(R.id.repic_action).performClick();
		ActivityController<TakePhotoDetailActivity> upload = open(TakePhotoDetailActivity.class);
		GridView grid = upload.get().findViewById(R.id.takePhoto_gridview);
		waitFor(() -> grid.getCount() == 2);
		addFromAlbum(upload, 1);
		assertEquals(3, grid.getCount());
		tokenArrived(upload);
		upload.get().findViewById(R.id.takephoto_commit).performClick();
		waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, BaseApplication.restNum);

		// back under review, with the old picture and the new one
		row(history(upload.get(), "takepic_photolist1"), 0).performClick();
		ready(upload.get(), R.id.upload_gridview, (GridView pictures) -> pictures.getCount() == 2);
		assertTrue(upload.get().findViewById(R.id.line_wait).isShown());
	}
}
