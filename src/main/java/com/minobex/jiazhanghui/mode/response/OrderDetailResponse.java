/*
 * Response whose public data field carries the full Order for a detail view.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Order;

public class OrderDetailResponse extends BaseResponse {
	public Order data;
}
