/*
 * Fetches one information item by its int newsId for a userNo.
 */
package com.minobex.jiazhanghui.mode.request;

public class InformationDetailParams extends BaseParams {
	public String userNo;
	public int newsId;
	
}
