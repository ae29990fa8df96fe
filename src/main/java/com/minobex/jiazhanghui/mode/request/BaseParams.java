/*
 * Base class for the request parameter classes. Every instance starts with appName "jzh",
 * mediaSource 2 and an equipId taken from CommonUtil.getIMEI().
 */
package com.minobex.jiazhanghui.mode.request;

import com.minobex.jiazhanghui.utils.CommonUtil;

/**
 * ClassName: BaseParams.java </br>
 * Description: 请求参数基类</br>
 */

public class BaseParams {
	public String appName="jzh";
	public int mediaSource=2;
	/**
	 * This initializer runs on every construction, so each new params object calls getIMEI again.
	 */
	public String equipId=CommonUtil.getIMEI();
	public String version;
}
