/*
 * Page of College items. data holds the list and a count, which are read only through getters
 * since no setters are declared. getData returns null when data was never assigned.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.College;

import java.util.List;

public class CollegeListResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    	private List<College> list;
    	private int count;
		public List<College> getList() {
			return list;
		}
		public int getCount() {
			return count;
		}
    }



	
	
  
}
