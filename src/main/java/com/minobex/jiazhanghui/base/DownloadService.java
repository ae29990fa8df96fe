/*
 * Runs the update download on a plain worker thread. onBind or onStartCommand records the url,
 * DownloadBinder.start spawns the thread, and download streams the body into a file named after
 * the url's last path segment. A single notification on a low-importance channel built in onCreate
 * shows progress and is cancelled on success and on failure. Whatever the outcome, the busy flag
 * is cleared and the service stops itself, and that flag is what stops two downloads from
 * overlapping.
 */
package com.minobex.jiazhanghui.base;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new app version from the "url" extra into the app's external files dir, showing
 * the progress in a notification, then opens the installer for it. The download starts with
 * DownloadBinder.start() once a caller has bound.
 */
public class DownloadService extends Service {

	// Push notifications take the message count (1 and up) as their id.
	static final int NOTIFY_ID = -1;
	static final String CHANNEL_ID = "download";

	/**
	 * Set by whichever of onBind and onStartCommand ran last, then read by download on the worker
	 * thread.
	 */
	String mUrl;
	/**
	 * Set on the caller's thread in start and cleared in download's finally block, so a start
	 * during a running download returns at once.
	 */
	boolean mIsDownloading;
	NotificationManager mNotificationManager;
	Notification.Builder mBuilder;
	DownloadBinder mBinder = new DownloadBinder();

	public class DownloadBinder extends Binder {

		/**
		 * Starts downloading the last url given; does nothing while a download runs.
		 */
		public void start() {
			if (mIsDownloading) {
				return;
			}
			// Set before the thread is created so that a second quick call already sees it.
			mIsDownloading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			}).start();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O a notification needs a channel; low importance keeps the repeated
		// progress updates silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			mBuilder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			mBuilder = new Notification.Builder(this);
		}
		// setOngoing keeps the progress notification from being swiped away while the download
		// runs.
		mBuilder.setSmallIcon(R.drawable.logo)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.downloading))
				.setOngoing(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			mUrl = intent.getStringExtra("url");
		}
		// The service is not recreated after its process is killed, so an interrupted download
		// never resumes on its own.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder carries no url; start relies on the value stored here.
		mUrl = intent.getStringExtra("url");
		return mBinder;
	}

	void download() {
		LogUtil.d("--download::" + mUrl);
		// Named by the url's last path segment, e.g. a url ending in /files/update.apk is saved as
		// update.apk, overwriting any earlier file of that name.
		File file = new File(getExternalFilesDir(null), Uri.parse(mUrl).getLastPathSegment());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// This is -1 when the response has no Content-Length; the bar is then shown
			// indeterminate and is never updated.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int percent = -1;
			int len;
			showProgress(0, total <= 0);
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// The notification is only renewed when the whole percentage changes.
				if (total > 0 && done * 100 / total != percent) {
					// With total 5,000,000 and done 2,560,000, done * 100 / total is 51, so the
					// bar moves to 51 and the next update waits for 52.
					percent = (int) (done * 100 / total);
					showProgress(percent, false);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			// The progress notification is removed before the installer opens.
			mNotificationManager.cancel(NOTIFY_ID);
			install(file);
		} catch (IOException e) {
			LogUtil.e(e, "--download failed::" + mUrl);
			mNotificationManager.cancel(NOTIFY_ID);
		} finally {
			// Runs after success and after an IOException alike.
			mIsDownloading = false;
			stopSelf();
		}
	}

	@SuppressWarnings("deprecation")
	void showProgress(int percent, boolean indeterminate) {
		// Max 100 matches the percentages from download; with indeterminate set, percent is
		// ignored.
		mBuilder.setProgress(100, percent, indeterminate);
		// Reusing NOTIFY_ID replaces the previous progress notification instead of adding another;
		// getNotification is the deprecated name for build.
		mNotificationManager.notify(NOTIFY_ID, mBuilder.getNotification());
	}

	void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file: Uri to the system installer.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Required because the activity is started from a Service, which has no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
