/*
 * Fetches one order by its int orId for a userNo.
 */
package com.minobex.jiazhanghui.mode.request;

public class OrderDetailParams extends BaseParams {
	public String userNo;
	public int orId;
	
}
