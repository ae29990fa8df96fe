/*
 * Registration request with mobile and password, plus the paired smsId and validateNo.
 */
package com.minobex.jiazhanghui.mode.request;

public class RegistParams extends BaseParams {
	
	public String mobile;
	public String password;
	public String smsId;
	public String validateNo;
}
