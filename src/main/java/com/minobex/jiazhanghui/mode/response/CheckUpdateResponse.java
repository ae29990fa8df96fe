/*
 * Version check result. data says whether the upgrade is forced and gives the download URL,
 * version, notes and size; curVersion is a String here, while CheckUpdateParams sends it as an
 * int.
 */
package com.minobex.jiazhanghui.mode.response;

/**
 * ClassName: CheckUpdateResponse.java </br>
 */

public class CheckUpdateResponse extends BaseResponse {
	
    public Data data; 	
	public class Data{
		//是否强制升级 true强制升级
		public boolean ifManUp;
		public String downloadUrl;
		public String curVersion;
		//升级日志
		public String upContent;
		public String size;
	}
	
}
