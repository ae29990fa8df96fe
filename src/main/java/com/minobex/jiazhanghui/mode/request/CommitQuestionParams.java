/*
 * Has the same fields as FeedbackParams: userNo, contact, content and an int type.
 */
package com.minobex.jiazhanghui.mode.request;

public class CommitQuestionParams extends BaseParams {
	public String userNo;
	public String contact;
	public String content;
	public int type;
}
