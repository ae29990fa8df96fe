/*
 * Login request; the password field must hold the already hashed value, not plain text.
 */
package com.minobex.jiazhanghui.mode.request;

public class LoginParams extends BaseParams {
	public String loginName;
	/**
	 * md5 32位小写
	 */
	public String password;
}
