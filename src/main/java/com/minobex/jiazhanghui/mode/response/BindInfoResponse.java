/*
 * Returns an isBind flag and a list of BindInfo students inside data, beside err and errMsg.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.BindInfo;

import java.util.List;

public class BindInfoResponse extends BaseResponse {
	public Data data;
  public class Data{
	  public int isBind;
	public List<BindInfo> students;  
  }
}
