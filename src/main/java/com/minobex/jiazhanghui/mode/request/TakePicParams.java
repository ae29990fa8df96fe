/*
 * Sends the comma-joined imgKeys for the stage spId and the term seId of a userNo.
 */
package com.minobex.jiazhanghui.mode.request;

public class TakePicParams extends BaseParams {
	public String userNo;
	//学段
	public int spId;
	//学期
	public int seId;
	//图片连接符逗号分隔
	public String imgKeys;
	

}
