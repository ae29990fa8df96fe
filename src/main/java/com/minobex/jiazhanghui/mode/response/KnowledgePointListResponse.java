/*
 * Page of KnowledgePointList entries. data carries the list and the count privately, and they are
 * read through getters. getData is null if the response had no data.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.KnowledgePointList;

import java.util.List;

public class KnowledgePointListResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    		private List<KnowledgePointList> list;
    		private int count;
    		public List<KnowledgePointList> getList() {
    			return list;
    		}
    		public int getCount() {
    			return count;
    		}
    }
}
