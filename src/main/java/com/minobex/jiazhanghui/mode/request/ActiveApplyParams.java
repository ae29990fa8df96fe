/*
 * Holds the fields for an activity sign-up: mobile, userNo, actId, userName and email, on top of
 * the BaseParams defaults.
 */
package com.minobex.jiazhanghui.mode.request;

public class ActiveApplyParams extends BaseParams {
	public String mobile;
	public String userNo;
	public int actId;
	public String userName;
	public String email;
	
}
