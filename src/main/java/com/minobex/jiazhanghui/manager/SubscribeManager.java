/*
 * Single shared DBManagerImpl instance bound to Subscribe; it adds nothing beyond getInstance and
 * inherited database access.
 */
package com.minobex.jiazhanghui.manager;

import com.minobex.jiazhanghui.db.DBManagerImpl;
import com.minobex.jiazhanghui.mode.Subscribe;

public class SubscribeManager extends DBManagerImpl {
	public static SubscribeManager instance = new SubscribeManager(Subscribe.class);

	private SubscribeManager() {

	}

	private SubscribeManager(Class<Subscribe> clazz) {
		super(clazz);
	}

	public static SubscribeManager getInstance() {
		return instance;
	}

}
