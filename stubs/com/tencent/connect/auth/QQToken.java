// Stand-in for the QQ connect SDK: the token of a QQ sign-in.
package com.tencent.connect.auth;

public class QQToken {

	private String mOpenId;

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getOpenId() {
		return mOpenId;
	}
}
