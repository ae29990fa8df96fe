/*
 * Carries a single News object in data, beside err and errMsg.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.News;

public class GroupDetailResponse extends BaseResponse {
	public News data;
	
}
