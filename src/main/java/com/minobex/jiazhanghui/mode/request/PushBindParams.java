/*
 * Registers the push identifiers tsChannelId and tsUserId against a userNo.
 */
package com.minobex.jiazhanghui.mode.request;

public class PushBindParams extends BaseParams {
	public String userNo;
	public String tsChannelId;
	public String tsUserId;
}
