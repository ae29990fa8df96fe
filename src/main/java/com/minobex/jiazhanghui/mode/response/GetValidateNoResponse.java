/*
 * data is an Sms object, returned beside err and errMsg.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Sms;

public class GetValidateNoResponse extends BaseResponse {
	public Sms data;
}
