/*
 * Drives the account flows (register, sign-in service login, password reset, mobile binding,
 * log-out) through the real login, settings and profile screens under Robolectric. Each test
 * checks the result twice: in the app's static session state (BaseApplication, UserManager,
 * SubscribeManager, BindInfoManager) and in the backend Store reached through mServer. Small
 * helpers read, type into and tap views by id, and tap and getCode idle or wait so that the
 * replies to background requests land before the next step. Several tests press an action and
 * leave the screen before its reply arrives, to show that the flow still finishes. Two tests
 * restart BackendServer on the same port so the app meets a server that no longer knows the
 * account.
 */
package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.IndexActivity_;
import com.minobex.jiazhanghui.login.LoginActivity;
import com.minobex.jiazhanghui.manager.BindInfoManager;
import com.minobex.jiazhanghui.manager.SubscribeManager;
import com.minobex.jiazhanghui.manager.UserManager;
import com.minobex.jiazhanghui.mode.Subscribe;

/** J3 register, J5 third-party login, J6 reset password, J22 bind a mobile, J27 log out. */
public class AccountJobTest extends JobTestSupport {

	/**
	 * Casts the found view to TextView, so an id that is missing or is not a TextView fails the
	 * test with an exception rather than an assertion.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events, so only listeners on text changes see it.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Clicks, then idles 100 so the work the click posts has run before the caller reads the
	 * screen.
	 */
	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle(100);
	}

	private static void waitForToast(String text) throws Exception {
		// Only the latest toast is compared, trimmed; if an earlier step already left a toast with
		// this text, the wait ends at once.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && text.equals(ShadowToast.getTextOfLatestToast().trim()));
	}

	/** Taps "get code" and reads the SMS that the server sent (type 1 a new number, 2 a reset), as its owner would. */
	private String getCode(Activity screen, int button, String mobile, int type) throws Exception {
		// The button's label turning into the countdown is the sign that the code request was
		// answered; reading the store before then could find no code.
		tap(screen, button);
		waitFor(() -> "59秒后重新获取".equals(text(screen, button)));
		// Element 1 of what the store keeps for this mobile and type is the code the user would
		// type.
		return mServer.getStore().getSmsCode(mobile, type)[1];
	}

	/** Logs in from the login screen's button of a sign-in service and waits until the login screen has closed. */
	private static void thirdLogIn(IndexActivity_ index, int button) throws Exception {
		// The controller is kept so the finished login screen can be taken through pause, stop and
		// destroy, which Robolectric does not do by itself.
		ActivityController<LoginActivity> controller = openLogin(index);
		tap(controller.get(), button);
		// The login screen finishes only once the service login has been answered, so this wait
		// also waits for the server.
		waitFor(controller.get()::isFinishing);
		controller.pause().stop().destroy();
	}

	/** Settings' log-out, confirmed; returns the main screen that opens afterwards. */
	private static IndexActivity_ logOut(IndexActivity_ index) throws Exception {
		tap(index, R.id.index_tab_profile_layout);
		tap(index, R.id.profile_setting);
		tap(index, R.id.setting_logout);
		// The confirm button of the latest dialog stands for the user accepting the log-out
		// prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_confirm).performClick();
		waitFor(index::isFinishing);
		// The log-out finishes the old main screen and starts a new one; next picks up that
		// started screen so later steps tap the live one.
		return next(IndexActivity_.class);
	}

	/**
	 * Registration with a wrong code first, then the right one sent just before leaving the form;
	 * the user must still end logged in with the new account's free uses.
	 */
	@Test
	public void registerEndsLoggedIn() throws Exception {
		IndexActivity_ index = openMain();
		ActivityController<LoginActivity> controller = openLogin(index);
		LoginActivity login = controller.get();
		tap(login, R.id.login_regist_action);
		tap(login, R.id.regist_items_agreement);
		assertEquals("用户协议", text(login, R.id.webview_fragment_title));
		// The agreement link loads a fixed page in the in-app web view, not one on the test
		// server.
		assertEquals("http://app.example/mb/apage/agreement.html",
				shadowOf((WebView) login.findViewById(R.id.webview_fragment_view)).getLastLoadedUrl());
		tap(login, R.id.webview_fragment_back);

		type(login, R.id.regist_mobile, "13800000009");
		String code = getCode(login, R.id.regist_validateno_get, "13800000009", 1);
		type(login, R.id.regist_password, "abc123");
		// Appending a digit makes a code that differs from the sent one, so the server answers
		// with the wrong-code toast.
		type(login, R.id.regist_validateno, code + "1");
		tap(login, R.id.regist_action);
		waitForToast("验证码错误");
		type(login, R.id.regist_validateno, code);
		// back to the login screen before the reply: the registration still ends logged in
		login.findViewById(R.id.regist_action).performClick();
		// The back tap follows the unidled click at once, so the register reply arrives after the
		// form has closed.
		tap(login, R.id.regist_back);
		waitFor(login::isFinishing);
		controller.pause().stop().destroy();

		Store.User user = mServer.getStore().findUserByMobile("13800000009");
		assertEquals(user.userNo, UserManager.getInstance().getLoginUser().userNo);
		// A new account starts with 3 remaining free uses and the free flag set, and the pjsc
		// subscription carries the same 3 uses.
		assertEquals(3, BaseApplication.restNum);
		assertEquals(1, BaseApplication.isFree);
		assertEquals(3, ((Subscribe) SubscribeManager.getInstance().queryById("pjsc")).remindTimes);
		// Bind info and the server-side tsUserId arrive from later background requests, so they
		// are waited for rather than asserted.
		waitFor(() -> BindInfoManager.getInstance().getBindInfo(user.userNo) != null && user.tsUserId != null);
		index.mTabProfileLayout.performClick();
		idle(100);
		// With no nickname given, the profile shows the mobile in its place.
		assertEquals("13800000009", text(index, R.id.profile_nick));
		assertEquals("20150102", text(index, R.id.profile_bind_stu_no));
	}

	/**
	 * A wechat login creates the account on first use and finds the same one after a log-out;
	 * later the server loses the account and the session must end once from each path.
	 */
	@Test
	public void wechatLogInMakesTheAccountThenFindsIt() throws Exception {
		IndexActivity_ index = openMain();
		thirdLogIn(index, R.id.login_by_wechat);
		String userNo = BaseApplication.mUserNo;
		Store.User user = mServer.getStore().getUser(userNo);
		assertEquals("wechat-tester", user.sourceId);
		assertEquals(1, BaseApplication.isFree);
		index.mTabProfileLayout.performClick();
		idle(100);
		assertEquals("tester", text(index, R.id.profile_nick));

		index = logOut(index);
		thirdLogIn(index, R.id.login_by_wechat);
		assertEquals(userNo, BaseApplication.mUserNo);
		// The same Store.User object is found by source type 1 and the wechat id, so the second
		// login made no new account.
		assertEquals(user, mServer.getStore().findUserBySource(1, "wechat-tester"));

		// a server that no longer knows the account: the user info's request ends the session once
		waitFor(() -> user.tsUserId != null);
		// The port is kept so the restarted server answers at the base url the app already uses.
		int port = Uri.parse(mServer.getBaseUrl()).getPort();
		BackendServer.stop();
		mServer = BackendServer.start(port);
		index.mTabProfileLayout.performClick();
		idle(100);
		// Opening the account info sends the user info request that the fresh server cannot answer
		// for this account.
		tap(index, R.id.profile_account_layout);
		idle(300);
		waitFor(index::isFinishing);
		// checkLogin false shows the session was cleared on the app side, not just that the screen
		// closed.
		assertFalse(BaseApplication.checkLogin());
		// the login screen asks to log in again, over a fresh main screen
		next(LoginActivity.class);
		// The login screen started first, then a fresh main screen; both must be taken in that
		// order from the started intents.
		index = next(IndexActivity_.class);

		// the same from the settings' log-out: it ends the session once
		thirdLogIn(index, R.id.login_by_wechat);
		// The account is made again on the restarted server, so it is looked up there by source
		// rather than through the old user object.
		waitFor(() -> mServer.getStore().findUserBySource(1, "wechat-tester").tsUserId != null);
		BackendServer.stop();
		mServer = BackendServer.start(port);
		tap(index, R.id.index_tab_profile_layout);
		tap(index, R.id.profile_setting);
		tap(index, R.id.setting_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_confirm).performClick();
		waitFor(index::isFinishing);
		// Here the failure comes from the settings' log-out request, and the session still ends.
		assertFalse(BaseApplication.checkLogin());
		next(LoginActivity.class);
	}

	@Test
	public void qqLogInFromTheRegisterScreen() throws Exception {
		IndexActivity_ index = openMain();
		ActivityController<LoginActivity> controller = openLogin(index);
		// The register form offers the qq button too; it is pressed there, not on the login form.
		tap(controller.get(), R.id.login_regist_action);
		// back to the login screen before the reply: the login still ends
		controller.get().findViewById(R.id.regist_login_by_qq).performClick();
		// Leaving the register form right after the unidled click means the login reply arrives
		// with the form gone.
		tap(controller.get(), R.id.regist_back);
		waitFor(controller.get()::isFinishing);
		controller.pause().stop().destroy();
		// Source type 3 with the qq id finds the account that the app is now logged in as.
		assertEquals(BaseApplication.mUserNo, mServer.getStore().findUserBySource(3, "qq-tester").userNo);
		assertEquals(3, BaseApplication.restNum);
		assertEquals(1, BaseApplication.isFree);
		index.mTabProfileLayout.performClick();
		idle(100);
		assertEquals("tester", text(index, R.id.profile_nick));
	}

	/**
	 * Resets a seeded account's password and checks that the old one is refused and only the new
	 * one logs in.
	 */
	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		IndexActivity_ index = openMain();
		ActivityController<LoginActivity> controller = openLogin(index);
		LoginActivity login = controller.get();
		tap(login, R.id.login_reset_password_action);
		type(login, R.id.reset_password_validate_mobile, "13800000002");
		String code = getCode(login, R.id.reset_password_validate_get, "13800000002", 2);
		type(login, R.id.reset_password_validate_ext, code);
		tap(login, R.id.reset_password_validate_action);
		// The validate step replaces the form with the new-password form only after the server
		// accepts the code.
		waitFor(() -> login.findViewById(R.id.reset_password_new) != null);
		type(login, R.id.reset_password_new, "new777");
		// A confirm that differs from the new password is refused on the device, with the mismatch
		// toast.
		type(login, R.id.reset_password_confirm, "new778");
		tap(login, R.id.reset_password_action);
		waitForToast("两次输入的密码不一致");
		type(login, R.id.reset_password_confirm, "new777");
		// back before the reply: the reset still ends the login screen
		login.findViewById(R.id.reset_password_action).performClick();
		tap(login, R.id.reset_password_back);
		waitFor(login::isFinishing);
		// The success toast can come after the screen has finished, so it is waited for
		// separately.
		waitForToast("重置密码成功");
		controller.pause().stop().destroy();

		LoginActivity again = openLogin(index).get();
		// The seeded password of this account is refused after the reset.
		typeLogin(again, "13800000002", "654321");
		waitForToast("手机号或密码错误");
		typeLogin(again, "13800000002", "new777");
		waitFor(again::isFinishing);
		// u1002 is the seeded account behind this mobile, so the new password logged into it.
		assertEquals("u1002", BaseApplication.mUserNo);
	}

	@Test
	public void bindMobileThenLogInByIt() throws Exception {
		IndexActivity_ index = openMain();
		thirdLogIn(index, R.id.login_by_qq);
		String userNo = BaseApplication.mUserNo;
		// An account made by qq login has no mobile, which is what makes the user info screen
		// offer the binding.
		assertNull(BaseApplication.mCurrentUser.mobile);
		// the user info screen offers the binding for an account without a mobile
		index.mTabProfileLayout.performClick();
		idle(100);
		tap(index, R.id.profile_account_layout);
		idle(100);
		tap(index, R.id.user_info_mobile_layout);
		// The binding starts behind a confirm dialog on the mobile row.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_confirm).performClick();
		idle(100);
		type(index, R.id.bind_password_validate_mobile, "13800000011");
		// Binding uses SMS type 1, the same as registering a new number.
		String code = getCode(index, R.id.bind_password_validate_get, "13800000011", 1);
		type(index, R.id.bind_password_validate_ext, code);
		type(index, R.id.set_password_mobile, "bind99");
		type(index, R.id.set_password_confirm_mobile, "bind99");
		tap(index, R.id.bind_mobile_validate_commit);
		waitForToast("绑定成功");
		assertEquals("13800000011", BaseApplication.mCurrentUser.mobile);

		index = logOut(index);
		logIn(index, "13800000011", "bind99");
		// Logging in by the bound mobile and its new password reaches the same account as the qq
		// login.
		assertEquals(userNo, BaseApplication.mUserNo);
		assertEquals("13800000011", BaseApplication.mCurrentUser.mobile);
	}

	/**
	 * Logs out while leaving settings before the reply, then checks that nothing of the first user
	 * remains and that the second user gets only his own free uses.
	 */
	@Test
	public void logOutClearsTheSessionAndTheNextUserKeepsHisOwnFreeUses() throws Exception {
		IndexActivity_ index = openMain();
		logIn(index, "13800000001", "123456");
		waitFor(() -> mServer.getStore().getUser("u1001").tsUserId != null);
		// the user leaves the settings before the reply: the log-out still ends
		tap(index, R.id.index_tab_profile_layout);
		tap(index, R.id.profile_setting);
		tap(index, R.id.setting_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_confirm).performClick();
		// Backing out of settings right after confirming means the log-out reply comes with
		// settings closed.
		tap(index, R.id.setting_back);
		waitFor(index::isFinishing);
		index = next(IndexActivity_.class);
		// The server dropped its session id for the user, and every piece of local session state
		// is cleared or reset to 0.
		assertNull(mServer.getStore().getUser("u1001").tsUserId);
		assertNull(UserManager.getInstance().getLoginUser());
		assertFalse(BaseApplication.checkLogin());
		assertNull(BaseApplication.mCurrentUser);
		assertNull(BaseApplication.mCurrentBindInfo);
		assertEquals(0, BaseApplication.restNum);

		logIn(index, "13800000002", "654321");
		Subscribe pjsc = (Subscribe) SubscribeManager.getInstance().queryById("pjsc");
		// u1002's pjsc entry has no remaining uses and no free flag; if the first user's values
		// leaked, these would read 3 and 1.
		assertEquals(0, pjsc.remindTimes);
		assertEquals(0, pjsc.isFree);
	}

	@Test
	public void serverRefusesARegisteredMobileAndResetOfAnUnknownOne() throws Exception {
		LoginActivity login = openLogin(openMain()).get();
		tap(login, R.id.login_regist_action);
		type(login, R.id.regist_mobile, "13800000001");
		// The code is fetched inside the call, so the mobile field holds the number before the
		// button is tapped.
		type(login, R.id.regist_validateno, getCode(login, R.id.regist_validateno_get, "13800000001", 1));
		type(login, R.id.regist_password, "abc123");
		tap(login, R.id.regist_action);
		waitForToast("该手机号已注册");
		tap(login, R.id.regist_back);

		tap(login, R.id.login_reset_password_action);
		type(login, R.id.reset_password_validate_mobile, "13800000077");
		type(login, R.id.reset_password_validate_ext, getCode(login, R.id.reset_password_validate_get, "13800000077", 2));
		tap(login, R.id.reset_password_validate_action);
		waitForToast("验证失败:该手机号未注册");
		// The unknown number never reaches the new-password form.
		assertNull(login.findViewById(R.id.reset_password_new));
	}
}
