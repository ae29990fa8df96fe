/*
 * Here data holds a single content string instead of a list.
 */
package com.minobex.jiazhanghui.mode.response;

public class ExamPointListResponse extends BaseResponse {
	public Data data;
	
  public class  Data{
	  //内容
	  public String content;
  }
}
