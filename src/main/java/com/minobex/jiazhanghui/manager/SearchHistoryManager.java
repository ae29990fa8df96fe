/*
 * Database manager for SearchHistory records, adding a delete by type on top of the inherited
 * operations.
 */
package com.minobex.jiazhanghui.manager;

import android.annotation.SuppressLint;

import com.minobex.jiazhanghui.db.DBManagerImpl;
import com.minobex.jiazhanghui.mode.SearchHistory;

import java.sql.SQLException;

public class SearchHistoryManager extends DBManagerImpl {
	public static SearchHistoryManager instance = new SearchHistoryManager(SearchHistory.class);

	private SearchHistoryManager() {

	}

	private SearchHistoryManager(Class<SearchHistory> clazz) {
		super(clazz);
	}

	public static SearchHistoryManager getInstance() {
		return instance;
	}
	
	@SuppressLint("DefaultLocale")
	public boolean clearByType(Class<?> clazz,String type){
		boolean isSuccess = false;
		try {
			int deleteCount = dao.executeRaw("delete from "
					+ clazz.getSimpleName() + " where type = ?", type);
			if (deleteCount > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

}
