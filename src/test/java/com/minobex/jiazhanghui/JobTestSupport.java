package com.minobex.jiazhanghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import backend.BackendServer;
import com.loopj.android.http.AsyncHttpClient;
import de.greenrobot.event.EventBus;

import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.GuideActivity_;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.base.IndexActivity_;
import com.minobex.jiazhanghui.login.LoginActivity;
import com.minobex.jiazhanghui.manager.UserManager;

/**
 * Jobs run as a user runs them: the replacement server answers on the address that the manifest's
 * SERVER_URL names, activities start from the launcher, and the main looper runs until the screen
 * shows what is waited for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {

	protected BackendServer mServer;

	@Before
	public void startServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String url = app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("SERVER_URL");
		mServer = BackendServer.start(Uri.parse(url).getPort());
		// the main screen checks for an update at start: the installed version is the latest
		// unless the test is about the update
		if (!offersNewRelease()) {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			mServer.getStore().setRelease(info.versionCode, info.versionName, "", false);
		}
	}

	/** Whether the server offers its seeded newer release. */
	protected boolean offersNewRelease() {
		return false;
	}

	/**
	 * The session lives in static fields and the database, which outlast one test; so does the
	 * event bus, whose screens left open would answer the next test's events. Requests still
	 * running end first, so that no reply of this test reaches the next one.
	 */
	@After
	public void stopServerAndSignOut() throws Exception {
		Field client = HttpManager.class.getDeclaredField("mClient");
		client.setAccessible(true);
		ExecutorService requests = ((AsyncHttpClient) client.get(HttpManager.getInstance())).getThreadPool();
		requests.shutdown();
		requests.awaitTermination(10, TimeUnit.SECONDS);
		BackendServer.stop();
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		if (BaseApplication.checkLogin()) {
			UserManager.getInstance().logoutAction(BaseApplication.mUserNo);
		}
		BaseApplication.clear();
	}

	/** Lets the main looper run for the given time (delayed posts fire). */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds; server replies come from loopj's threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given real time, for a reply that should change nothing. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** A downward drag from the top of the list, released past the refresh distance. */
	protected static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		float d = view.getResources().getDisplayMetrics().density;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10 * d, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60 * d, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100 * d, 0));
	}

	/** Fetches a page address that the app loaded or shared: the server answers it, naming its record. */
	protected static void assertPage(String url, String... texts) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, connection.getResponseCode());
		String html = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		for (String text : texts) {
			assertTrue(html, html.contains(text));
		}
	}

	/** Creates the activity that the app started last, as Android would, and checks its class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The launcher activity after the splash's delay: returns the screen it hands over to. */
	protected static void launch() {
		Robolectric.buildActivity(com.minobex.jiazhanghui.base.SplashActivity_.class).setup();
		idle(1600);
	}

	/** The main screen after a first open: the splash, then the guide's button. */
	protected static IndexActivity_ openMain() {
		launch();
		next(GuideActivity_.class).mViewPagerAction.performClick();
		return next(IndexActivity_.class);
	}

	/** The login screen that the me tab opens; its controller closes it once it finishes, as Android does. */
	protected static ActivityController<LoginActivity> openLogin(IndexActivity_ index) {
		index.mTabProfileLayout.performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup();
	}

	/** Types the mobile and password on the login screen and taps login. */
	protected static void typeLogin(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_by_jiazhanghui_action).performClick();
	}

	/**
	 * Logs in from the me tab as a user does; returns once the login screen has closed and, for an
	 * account with a bound student on the server, the student is stored.
	 */
	protected void logIn(IndexActivity_ index, String mobile, String password) throws Exception {
		ActivityController<LoginActivity> controller = openLogin(index);
		LoginActivity login = controller.get();
		typeLogin(login, mobile, password);
		waitFor(login::isFinishing);
		controller.pause().stop().destroy();
		final boolean bound = mServer.getStore().getBindings(BaseApplication.mUserNo).size() > 0;
		waitFor(() -> !bound || BaseApplication.mCurrentBindInfo != null);
	}
}
