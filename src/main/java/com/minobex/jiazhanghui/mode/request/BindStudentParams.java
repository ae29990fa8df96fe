/*
 * Links a userNo to one student, identified by school id, stuNo and stuName.
 */
package com.minobex.jiazhanghui.mode.request;

public class BindStudentParams extends BaseParams {
	public String userNo;
	public String schId;
	public String stuNo;
	public String stuName;
	
}
