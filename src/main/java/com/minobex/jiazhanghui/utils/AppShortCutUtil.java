/*
 * Sends the launcher a broadcast asking it to remove the app's home screen shortcut.
 */
package com.minobex.jiazhanghui.utils;

import android.content.Context;
import android.content.Intent;

import com.minobex.jiazhanghui.R;

public class AppShortCutUtil {

	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	private AppShortCutUtil() {
	}

	/**
	 * Asks the launcher to remove the home screen shortcut that starts the given activity.
	 */
	public static void deleteShortCut(Context context, Class<?> clazz) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		// The launch intent must match the one the shortcut was made with (class, action,
		// category) for the launcher to find it.
		launch.setClass(context, clazz);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);
		// The launcher also matches the shortcut by this name.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		context.sendBroadcast(shortcut);
	}
}
