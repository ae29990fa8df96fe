/*
 * Tests the update prompt that appears on the main screen after start, with the server offering a
 * release because offersNewRelease returns true. One test checks the dialog's version, notes and
 * size, then confirms; the app binds DownloadService, and the test waits until the local APK is as
 * long as the stored file. Another ticks the ignore box: a relaunch shows no new dialog, but a
 * later release is offered again. A forced release disables the no button and ignores Back. The
 * system property umeng.upgrade_mode is set before each test and cleared after.
 */
package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minobex.jiazhanghui.base.DownloadService;
import com.minobex.jiazhanghui.base.GuideActivity_;
import com.minobex.jiazhanghui.base.IndexActivity_;

/** J2: the update check at start, its dialog, ignoring a version, a forced update, the download. */
public class UpdateJobTest extends JobTestSupport {

	@Override
	protected boolean offersNewRelease() {
		return true;
	}

	@Before
	public void onlineConfigAsksForUpdateCheck() {
		System.setProperty("umeng.upgrade_mode", "0.9");
	}

	@After
	public void clearOnlineConfig() {
		// Clearing it keeps the property from reaching later tests that run in the same JVM.
		System.clearProperty("umeng.upgrade_mode");
	}

	private Dialog openMainScreenAndWaitForDialog() throws Exception {
		launch();
		next(GuideActivity_.class).mViewPagerAction.performClick();
		next(IndexActivity_.class);
		idle(1100);
		// Polls until a dialog exists and is showing, as it can appear after the waits above.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void dialogShowsServersReleaseAndConfirmDownloadsIt() throws Exception {
		Dialog dialog = openMainScreenAndWaitForDialog();
		assertEquals("最新版本：1.1", text(dialog, R.id.check_update_version));
		assertTrue(text(dialog, R.id.check_update_content).contains("优化拍照上传"));
		assertEquals("新版本大小：0.2KB", text(dialog, R.id.check_update_size));

		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// The binder from onBind, made with the APK's address, is what the app receives when it
		// binds DownloadService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(new Intent().putExtra("url", mServer.getBaseUrl() + "files/app-1.1.apk")));
		dialog.findViewById(R.id.check_update_yes).performClick();
		assertFalse(dialog.isShowing());
		final File apk = new File(app.getExternalFilesDir(null), "app-1.1.apk");
		// The download is done once the file under getExternalFilesDir has the stored file's byte
		// length.
		waitFor(() -> apk.length() == mServer.getStore().getFile("app-1.1.apk").length);
	}

	@Test
	public void ignoredVersionIsNotOfferedAgain() throws Exception {
		Dialog dialog = openMainScreenAndWaitForDialog();
		((CheckBox) dialog.findViewById(R.id.check_update_id_check)).setChecked(true);
		dialog.findViewById(R.id.check_update_no).performClick();
		assertFalse(dialog.isShowing());

		launch();
		next(IndexActivity_.class);
		idle(1100);
		settle(1000);
		// The same dialog object still being the latest means this launch showed none for the
		// ignored version.
		assertTrue(ShadowDialog.getLatestDialog() == dialog);

		mServer.getStore().setRelease(3, "1.2", "新版本", false);
		// the online config not fetched yet: the check still runs
		System.clearProperty("umeng.upgrade_mode");
		launch();
		next(IndexActivity_.class);
		idle(1100);
		// A different latest dialog means the newer release, not yet ignored, was offered.
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
		assertEquals("最新版本：1.2", text(ShadowDialog.getLatestDialog(), R.id.check_update_version));
	}

	@Test
	public void forcedUpdateCannotBeDismissed() throws Exception {
		mServer.getStore().setRelease(3, "2.0", "必须更新", true);
		Dialog dialog = openMainScreenAndWaitForDialog();
		assertEquals("最新版本：2.0", text(dialog, R.id.check_update_version));
		assertFalse(dialog.findViewById(R.id.check_update_no).isEnabled());
		// The dialog stays showing after Back, so the forced prompt can't be closed that way.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
	}
}
