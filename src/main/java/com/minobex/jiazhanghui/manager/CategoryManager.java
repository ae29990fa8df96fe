/*
 * Holds a single shared DBManagerImpl bound to Category; all data access comes from the base class
 * through getInstance.
 */
package com.minobex.jiazhanghui.manager;

import com.minobex.jiazhanghui.db.DBManagerImpl;
import com.minobex.jiazhanghui.mode.Category;

public class CategoryManager extends DBManagerImpl {
	public static CategoryManager instance = new CategoryManager(Category.class);

	private CategoryManager() {

	}

	private CategoryManager(Class<Category> clazz) {
		super(clazz);
	}

	public static CategoryManager getInstance() {
		return instance;
	}

}
