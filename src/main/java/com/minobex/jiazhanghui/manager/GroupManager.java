/*
 * Shared DBManagerImpl singleton bound to the News class, so its inherited operations act on News
 * records.
 */
package com.minobex.jiazhanghui.manager;

import com.minobex.jiazhanghui.db.DBManagerImpl;
import com.minobex.jiazhanghui.mode.News;

public class GroupManager extends DBManagerImpl {
	public static GroupManager instance = new GroupManager(News.class);

	private GroupManager() {

	}

	private GroupManager(Class<News> clazz) {
		super(clazz);
	}

	public static GroupManager getInstance() {
		return instance;
	}

}
