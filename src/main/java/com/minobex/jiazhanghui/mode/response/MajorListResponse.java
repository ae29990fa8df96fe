/*
 * Page of Major items, held with a count inside data and reached only through getters. getData
 * returns null until data is set.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Major;

import java.util.List;

public class MajorListResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    	private List<Major> list;
    	private int count;
		public List<Major> getList() {
			return list;
		}
		public int getCount() {
			return count;
		}
    }



	
	
  
}
