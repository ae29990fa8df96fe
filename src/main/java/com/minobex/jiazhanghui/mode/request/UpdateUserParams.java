/*
 * Sends several user fields at once, as a key array and a separate value array.
 */
package com.minobex.jiazhanghui.mode.request;

public class UpdateUserParams extends BaseParams {
	public String userNo;
	public String[] key;
	public Object[] value;
}
