/*
 * Server reply whose data object carries upToken. getUpToken throws NullPointerException when data
 * is missing.
 */
package com.minobex.jiazhanghui.mode.response;

public class QiniuTokenResponse extends BaseResponse {
	private Data data;

	public String getUpToken() {
		return data.upToken;
	}

	public class Data {
		public String upToken;
	}
}
