/*
 * WeChat pay request for one orderNo, with a display name and the client ip.
 */
package com.minobex.jiazhanghui.mode.request;

public class PayWechatParams extends BaseParams {
	public String orderNo;
	public String userNo;
	//商品名称（用来显示的,当没有名称时，传入orderNo）
	public String goodName;
	public String ip;
}
