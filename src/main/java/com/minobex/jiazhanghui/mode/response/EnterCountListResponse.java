/*
 * Holds College items, not EnterCount items, as a list and a count inside data. Both are exposed
 * only by getters, and getData is null when data is unset.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.College;

import java.util.List;

public class EnterCountListResponse extends BaseResponse {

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
