/*
 * Here data is a list of tag entries, not a page object. Each entry gives tagId and tagName
 * through getters, and no count is returned.
 */
package com.minobex.jiazhanghui.mode.response;

import java.util.List;

public class GroupTagListResponse extends BaseResponse {
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}
    public class Data{
    	private String tagId;
    	private String tagName;
		public String getTagId() {
			return tagId;
		}
		public String getTagName() {
			return tagName;
		}
    }



	
	
  
}
