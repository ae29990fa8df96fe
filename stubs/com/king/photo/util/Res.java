// Stand-in for the photo-picker library's Res: looks up the app's resources by name.
package com.king.photo.util;

import android.content.Context;

public class Res {
	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static String getString(String name) {
		return mContext.getString(mContext.getResources().getIdentifier(name, "string", mContext.getPackageName()));
	}
}
