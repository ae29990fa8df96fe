/*
 * Response whose public data field carries the Zhifubao payment payload.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Zhifubao;

public class PayZhifubaoResponse extends BaseResponse {
	public Zhifubao data;
}
