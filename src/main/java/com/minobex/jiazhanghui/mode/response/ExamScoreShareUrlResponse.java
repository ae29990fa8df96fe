/*
 * Returns only a share link inside data, beside err and errMsg.
 */
package com.minobex.jiazhanghui.mode.response;

public class ExamScoreShareUrlResponse extends BaseResponse {
	public Data data;
	
  public class  Data{
	  //考试成绩分享链接
	  public String shareUrl;
  }
}
