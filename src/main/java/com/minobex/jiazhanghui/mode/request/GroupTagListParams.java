/*
 * Sends only userNo, together with the inherited app name, media source and device id.
 */
package com.minobex.jiazhanghui.mode.request;

public class GroupTagListParams extends BaseParams {
	public String userNo;
	
}
