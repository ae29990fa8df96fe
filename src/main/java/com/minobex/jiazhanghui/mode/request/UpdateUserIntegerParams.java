/*
 * Updates the single user field named by key with an int value.
 */
package com.minobex.jiazhanghui.mode.request;

public class UpdateUserIntegerParams extends BaseParams {
	public String userNo;
	public int value;
	public String key;
}
