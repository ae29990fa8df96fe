package com.minobex.jiazhanghui.mode.request;

/**
 * ClassName: CheckUpdateParams.java </br>
 * Description: 版本检查更新入参</br>
 */
public class CheckUpdateParams {
	
	/**
	 * 当前证件人版本 如2、3、4·····
	 */
	public int curVersion;
	
	/**
	 * Not a BaseParams subclass, so appName has no "jzh" default and must be set here.
	 */
	public String appName;   
	
	public String channel;
}
