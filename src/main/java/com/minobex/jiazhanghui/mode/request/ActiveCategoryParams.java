/*
 * Carries only userNo, plus the app name, media source and device id it inherits from BaseParams.
 */
package com.minobex.jiazhanghui.mode.request;

public class ActiveCategoryParams extends BaseParams {
	public String userNo;
	
}
