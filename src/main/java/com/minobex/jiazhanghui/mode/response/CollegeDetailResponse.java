/*
 * Wraps one College in a private data field with a getter and a setter. getData returns null until
 * data is set.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.College;

public class CollegeDetailResponse extends BaseResponse {
	private College data;

	public College getData() {
		return data;
	}

	public void setData(College data) {
		this.data = data;
	}
	

	
  
}
