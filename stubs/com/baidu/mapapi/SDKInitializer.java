// Stand-in for the Baidu map SDK: initialising it has nothing to set up here.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {

	public static void initialize(Context context) {
		Log.d("SDKInitializer", "map sdk ready for " + context.getPackageName());
	}
}
