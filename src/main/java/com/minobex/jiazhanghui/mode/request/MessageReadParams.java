/*
 * Carries only userNo beyond the inherited BaseParams defaults.
 */
package com.minobex.jiazhanghui.mode.request;

public class MessageReadParams extends BaseParams {
	public String userNo;
}
