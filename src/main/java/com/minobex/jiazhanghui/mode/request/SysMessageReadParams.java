/*
 * Identifies one system message by its int sysMId for a userNo.
 */
package com.minobex.jiazhanghui.mode.request;

public class SysMessageReadParams extends BaseParams {
	public String userNo;
	public int sysMId;
}
