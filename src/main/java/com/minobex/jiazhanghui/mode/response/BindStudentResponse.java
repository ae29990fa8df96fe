/*
 * Carries one BindInfo object in data, beside err and errMsg.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.BindInfo;

public class BindStudentResponse extends BaseResponse {
	public BindInfo data;
	
}
