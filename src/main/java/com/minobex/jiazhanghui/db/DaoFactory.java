/*
 * Holds one process-wide DaoFactory that obtains the app's DBHelper from ORMLite's
 * OpenHelperManager, using the application context, and hands out Daos built from it.
 */
package com.minobex.jiazhanghui.db;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.utils.LogUtil;

public class DaoFactory {
	private DaoFactory() {
		// Calling getHelper here fills dbHelper when the static instance is built, which getDao
		// relies on because it reads the field directly.
		getHelper();
	}

	private static DaoFactory instance = new DaoFactory();

	public static DaoFactory getInstance() {
		return instance;
	}

	DBHelper dbHelper = null;

	public DBHelper getHelper() {
		LogUtil.d("gethelper dbhelper== " + dbHelper);
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(BaseApplication.mContext,
					DBHelper.class);
			LogUtil.d("gethelper init dbhelper finish ");
		}
		return dbHelper;
	}

	public Dao<?, ?> getDao(Class clazz) {
		Dao<?, ?> dao = null;
		try {
			// Any exception is logged and null is returned instead of a Dao.
			dao = dbHelper.getDao(clazz);
		} catch (Exception e) {
			LogUtil.d("getDao" + e.getMessage());
			e.printStackTrace();
		}
		return dao;
	}

}
