/*
 * Binds a mobile number for a userNo, carrying smsId and validateNo alongside password, type and
 * interVer.
 */
package com.minobex.jiazhanghui.mode.request;

public class BindMobileParams extends BaseParams {
	public int type;
	public String mobile;
	public String validateNo;
	public String userNo;
	public String password;
	public String smsId;
	public String interVer;
}
