/*
 * Response whose public data field carries the Wechat payment payload.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Wechat;

public class PayWechatResponse extends BaseResponse {
	public Wechat data;
}
