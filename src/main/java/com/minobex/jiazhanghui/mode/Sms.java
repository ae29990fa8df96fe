/*
 * Wraps a single smsId string.
 */
package com.minobex.jiazhanghui.mode;

/**
 *
 * 添加短信列表实体类
 *
 */
public class Sms implements BaseModel {
	private static final long serialVersionUID = 1L;

	public String smsId;// 获取的短信号码id

}
