package com.minobex.jiazhanghui.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Debugging aid, a plain stand-in for a view debugging server: it opens no socket and serves
 * nothing; it only keeps a weak registry of the open activities and their titles.
 */
public class ViewServer {

	private static ViewServer sServer;

	private final Map<Activity, String> mWindows = new WeakHashMap<Activity, String>();

	private ViewServer() {
	}

	public static synchronized ViewServer get(Context context) {
		if (sServer == null) {
			sServer = new ViewServer();
		}
		return sServer;
	}

	public synchronized void addWindow(Activity activity) {
		mWindows.put(activity, String.valueOf(activity.getTitle()));
	}

	public synchronized void removeWindow(Activity activity) {
		mWindows.remove(activity);
	}
}
