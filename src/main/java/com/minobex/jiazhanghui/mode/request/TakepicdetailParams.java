/*
 * Queries by spId and seId for a userNo. userNo is public, yet it is also wrapped by a getter and
 * a setter.
 */
package com.minobex.jiazhanghui.mode.request;

public class TakepicdetailParams extends BaseParams {
	public String userNo;
	public int spId;
	public int seId;
	public String getUserNo() {
		return userNo;
	}
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
}
