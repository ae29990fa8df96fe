/*
 * Page of EnterCount items. data carries the list and the count through getters only, and getData
 * is null when data is absent.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.EnterCount;

import java.util.List;

public class EnterCountDetailResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    	private List<EnterCount> list;
    	private int count;
		public List<EnterCount> getList() {
			return list;
		}
		public int getCount() {
			return count;
		}
    }



	
	
  
}
