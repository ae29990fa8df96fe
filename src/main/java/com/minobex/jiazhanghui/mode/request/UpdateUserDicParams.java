/*
 * Updates the single user field named by key with a DicMap value.
 */
package com.minobex.jiazhanghui.mode.request;

import com.minobex.jiazhanghui.mode.DicMap;

public class UpdateUserDicParams extends BaseParams {
	public String userNo;
	public DicMap value;
	public String key;
}
