// Stand-in for the Fabric SDK: starting kits only logs them; there is no crash service here.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.d("Fabric", "kit " + kit.getClass().getSimpleName());
		}
	}
}
