/*
 * Creates and upgrades the app's SQLite database through ORMLite. onCreate builds one table per
 * model class on first open, and onUpgrade migrates an existing file when DATABASE_VERSION rises.
 * SQL failures in either step are logged and swallowed, so opening the database does not throw for
 * them.
 */
package com.minobex.jiazhanghui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.minobex.jiazhanghui.mode.BindInfo;
import com.minobex.jiazhanghui.mode.Category;
import com.minobex.jiazhanghui.mode.City;
import com.minobex.jiazhanghui.mode.Dictionary;
import com.minobex.jiazhanghui.mode.News;
import com.minobex.jiazhanghui.mode.SearchHistory;
import com.minobex.jiazhanghui.mode.Subscribe;
import com.minobex.jiazhanghui.mode.User;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "jiazhanghui.db";
	/**
	 * Raising this makes the platform call onUpgrade with the stored and new versions on the next
	 * open.
	 */
	private static final int DATABASE_VERSION = 4;

	public DBHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DBHelper(Context context, String databaseName,
			CursorFactory factory, int databaseVersion) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		LogUtil.d("jiazhanghui.dboncreate database");
		try {
			// Tables are created in this order; an exception stops at the failing table and the
			// later ones are not created.
			TableUtils.createTable(connectionSource, City.class);
			TableUtils.createTable(connectionSource, SearchHistory.class);
			TableUtils.createTable(connectionSource, Category.class);
			TableUtils.createTable(connectionSource, Dictionary.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, News.class);
			TableUtils.createTable(connectionSource, BindInfo.class);
			TableUtils.createTable(connectionSource, Subscribe.class);
		} catch (SQLException e) {
			LogUtil.e(DBHelper.class.getName() + " 创建数据库失败");
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Catching Exception means a failed ALTER or create is only logged, and the platform still
		// records the new version once this method returns.
		try {
			// Going from 2 to 3 takes the first branch, from 1 or 2 straight to 4 takes the
			// second, and from 3 to 4 takes neither, so only the Subscribe table creation runs.
			if (newVersion == 3) {
				db.execSQL("ALTER TABLE BindInfo ADD COLUMN schId varchar(100)");
			} else if (newVersion > 3 && oldVersion < 3) {// 升级数据库
				db.execSQL("ALTER TABLE BindInfo ADD COLUMN schId varchar(100)");
			}
			// 创建新表
			TableUtils.createTable(connectionSource, Subscribe.class);
		} catch (Exception e) {
			LogUtil.d(DBHelper.class.getName() + "更新数据库失败");
			e.printStackTrace();
		}
	}
}
