/*
 * Adds a data object holding the sign-up success message, beside err and errMsg.
 */
package com.minobex.jiazhanghui.mode.response;

public class ActiveApplyResponse extends BaseResponse {
	public Data data;
   public class Data{
	   //报名成功反馈信息
	   public String sucesMsg;
   }
}
