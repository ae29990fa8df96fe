/*
 * Feedback submission giving the sender's userNo, a contact, the text and an int type.
 */
package com.minobex.jiazhanghui.mode.request;

public class FeedbackParams extends BaseParams {
	public String userNo;
	public String contact;
	public String content;
	public int type;
	
}
