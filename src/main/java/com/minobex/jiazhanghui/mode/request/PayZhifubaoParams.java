/*
 * Carries only orderNo and userNo beyond the BaseParams defaults.
 */
package com.minobex.jiazhanghui.mode.request;

public class PayZhifubaoParams extends BaseParams {
	public String orderNo;
	public String userNo;
}
