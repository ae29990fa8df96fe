package com.minobex.jiazhanghui.base;

/**
 * App-wide constants. The error codes are the err values the server answers with.
 */
public interface CONSTANT {
	enum LoadType {
		load_first, load_more, load_refresh
	}

	int SEX_MALE = 1;
	int SEX_FEMALE = 2;

	/** type of HttpManager.updateUserInfo: the value is sent as a String or as an int */
	int UPDATE_TYPE_STRING = 1;
	int UPDATE_TYPE_INT = 2;

	/** session no longer valid / user unknown */
	int ERR_USER_INVALID = 1001;
	/** no student bound to the user */
	int ERR_NO_STUDENT = 1002;
}
