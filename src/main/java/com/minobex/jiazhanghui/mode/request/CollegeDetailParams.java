/*
 * Requests one college by its int unId on behalf of a userNo.
 */
package com.minobex.jiazhanghui.mode.request;

public class CollegeDetailParams extends BaseParams {
	public String userNo;
	public int unId;
}
