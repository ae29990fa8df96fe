/*
 * Requests a validation code for one mobile number, for the purpose selected by type.
 */
package com.minobex.jiazhanghui.mode.request;

public class GetValidateNoParams extends BaseParams {
	
	public String mobile;
	/**
	 * 1.注册，2.修改密码
	 */
	public int type;
}
