/*
 * Callback for a third-party login: a profile on success, a message on failure, and an
 * authorization-complete flag.
 */
package com.minobex.jiazhanghui.login;

public interface ThirdLoginCallBack {
	void onSuccess(int type,String sourceId,String name,int sex,String photo);
	void onFailed(String msg);
	void onAuthComplete(boolean flag);
}
