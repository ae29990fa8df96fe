/*
 * Fetches one news item for a userNo; unlike InformationDetailParams, newsId here is a String.
 */
package com.minobex.jiazhanghui.mode.request;

public class NewsDetailParams extends BaseParams {
	public String userNo;
	public String newsId;
	
}
