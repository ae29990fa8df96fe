/*
 * Page of EnterScore items. The list and the count sit privately inside data and are read through
 * getters only. getData returns null until data is assigned.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.EnterScore;

import java.util.List;

public class EnterScoreListResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    	private List<EnterScore> list;
    	private int count;
		public List<EnterScore> getList() {
			return list;
		}
		public int getCount() {
			return count;
		}
    }
}
