/*
 * After an upload, data carries a single string key named qnPicId.
 */
package com.minobex.jiazhanghui.mode.response;

public class FileUploadResponse extends BaseResponse {
	public Data data;
	
  public class  Data{
	  //文件上传后存放七牛服务器的图片名称(key)
	  public String qnPicId;
  }
}
