/*
 * Fetches the details of one seId on behalf of a userNo.
 */
package com.minobex.jiazhanghui.mode.request;

public class SubscribeDetailParams extends BaseParams {
	public String userNo;
	public int seId;
}
