package com.minobex.jiazhanghui.mode.response;

/**
 * ClassName: BaseResponse.java </br>
 * Description: 返回值基类</br>
 */

public class BaseResponse  {
	/**
	 * 错误信息code
	 */
	private int err;
	
	/**
	 * 错误信息
	 */
	private String errMsg;
	
	/**
	 * No setters; nothing in this class writes err or errMsg, so they read 0 and null unless set
	 * from outside.
	 */
	public int getErr() {
		return err;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
