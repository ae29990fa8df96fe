// Stand-in for the Umeng update SDK: its debug switch is only logged.
package com.umeng.update;

import android.util.Log;

public class UpdateConfig {

	public static void setDebug(boolean debug) {
		Log.d("UpdateConfig", "debug " + debug);
	}
}
