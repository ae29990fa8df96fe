/*
 * Response to adding an order, returning the new order's numeric id and its order number string.
 */
package com.minobex.jiazhanghui.mode.response;

public class OrderAddResponse extends BaseResponse {
	public class Data {
		public int orId;
		public String orderNo;
	}

	public Data data;
}
