/*
 * Database manager for User records that also keeps BaseApplication's session fields in step with
 * the isLogin flag. Login and update mark the user logged in and make them current, logout clears
 * both, and getLoginUser restores the flagged user from storage.
 */
package com.minobex.jiazhanghui.manager;

import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.db.DBManagerImpl;
import com.minobex.jiazhanghui.mode.User;

import java.sql.SQLException;
import java.util.List;

public class UserManager extends DBManagerImpl {
	public static UserManager instance ;

	private UserManager() {

	}

	private UserManager(Class<User> clazz) {
		super(clazz);
	}

	static {
		instance = new UserManager(User.class);
	}
	public static UserManager getInstance() {
		return instance;
	}

	/**
	 * Errors are only printed.
	 */
	public void loginAction(User user){
		
		try {
			user.isLogin = 1;
			BaseApplication.mUserNo = user.userNo;
			BaseApplication.mCurrentUser = user;
			user.allDicStr();
			insertOrUpdate(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as loginAction, but any exception reaches the caller instead of being printed.
	 */
	public void updateAction(User user){
		user.isLogin = 1;
		BaseApplication.mUserNo = user.userNo;
		BaseApplication.mCurrentUser = user;
		user.allDicStr();
		insertOrUpdate(user);
	}
	
	
	/**
	 * Looks the user up by id and clears the flag only if a row exists, while the session fields
	 * are reset either way. A SQLException skips that reset.
	 */
	public void logoutAction(String userNo){
		try {
			User user = (User) dao.queryForId(userNo);
			 if(user != null){
				 user.isLogin = 0;
				 user.allDicStr();
				 update(user);
			 }
			 BaseApplication.mCurrentUser = null;
			 BaseApplication.mUserNo = null;
			 BaseApplication.restNum = 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first row with isLogin set to 1, with its dictionary map rebuilt, or null when
	 * there is none or the query throws.
	 */
	public User getLoginUser(){
		User user = null;
		try {
			List<User> users = dao.queryForEq("isLogin", 1);
			if(users!= null && users.size() >0){
				user = users.get(0);
			}
		} catch (Exception e) {
			user = null;
		}
		
		if(user !=null){
			user.parseAllDicMap();
		}
		return user;
	}

}
