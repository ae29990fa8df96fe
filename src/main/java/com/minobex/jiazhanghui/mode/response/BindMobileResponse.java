/*
 * Unlike most responses here, sucesMsg sits directly on the response rather than inside data.
 */
package com.minobex.jiazhanghui.mode.response;

public class BindMobileResponse extends BaseResponse {
	public String sucesMsg;
}
