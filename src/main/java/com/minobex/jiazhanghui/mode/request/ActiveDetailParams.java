/*
 * Pairs a userNo with one int actId, on top of the BaseParams defaults.
 */
package com.minobex.jiazhanghui.mode.request;

public class ActiveDetailParams extends BaseParams {
	public String userNo;
	public int actId;
}
