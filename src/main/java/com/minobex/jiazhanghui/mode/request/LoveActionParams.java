/*
 * Sets or clears a praise on the item given by assoId and assoType. It declares its own
 * mediaSource, which hides the BaseParams field of the same name.
 */
package com.minobex.jiazhanghui.mode.request;

public class LoveActionParams extends BaseParams {
	public String userNo;
	public int assoId;
	public int assoType;
	//1.喜欢，0.取消
	public int isPraise;
	//媒质，1.android，2.ios
	public int mediaSource;
	
}
