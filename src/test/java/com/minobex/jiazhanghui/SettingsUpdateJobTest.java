package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.widget.TextView;

import com.minobex.jiazhanghui.base.IndexActivity_;
import com.minobex.jiazhanghui.login.LoginActivity;

/** J2 from Settings: log in from the me tab, open settings, check the version, get the update dialog. */
public class SettingsUpdateJobTest extends JobTestSupport {

	private IndexActivity_ mIndex;

	private String text(int id) {
		return ((TextView) mIndex.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedInUserChecksVersionFromSettings() throws Exception {
		mIndex = openMain();
		logIn(mIndex, "13800000001", "123456");

		mIndex.mTabProfileLayout.performClick();
		idle(100);
		assertEquals("小明妈妈", text(R.id.profile_nick));
		waitFor(() -> "20150101".equals(text(R.id.profile_bind_stu_no)));
		waitFor(() -> mServer.getStore().getUser("u1001").tsUserId != null);

		mIndex.findViewById(R.id.profile_setting).performClick();
		idle(100);
		// a release comes out while the app runs
		mServer.getStore().setRelease(2, "1.1", "", false);
		mIndex.findViewById(R.id.setting_check_version_layout).performClick();
		// the user leaves the settings before the reply: the dialog still comes
		mIndex.findViewById(R.id.setting_back).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("最新版本：1.1", ((TextView) dialog.findViewById(R.id.check_update_version)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsServersMessage() throws Exception {
		LoginActivity login = openLogin(openMain()).get();
		typeLogin(login, "13800000001", "000000");
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}
}
