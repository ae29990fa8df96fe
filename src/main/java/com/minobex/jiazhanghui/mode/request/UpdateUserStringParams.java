/*
 * Updates the single user field named by key with a String value.
 */
package com.minobex.jiazhanghui.mode.request;

public class UpdateUserStringParams extends BaseParams {
	public String userNo;
	public String value;
	public String key;
}
