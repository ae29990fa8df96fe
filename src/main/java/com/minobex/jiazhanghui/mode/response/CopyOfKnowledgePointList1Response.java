/*
 * Page of KnowledgePoint items with a title, shareUrl and trainUrl. The three strings are public
 * fields, while list and count are private and reached through getters. getData returns null if
 * data was never assigned.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.KnowledgePoint;

import java.util.List;

public class CopyOfKnowledgePointList1Response extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    	    public String title;
    		public String shareUrl;
    	    public String trainUrl;
    		private List<KnowledgePoint> list;
    		private int count;
    		public List<KnowledgePoint> getList() {
    			return list;
    		}
    		public int getCount() {
    			return count;
    		}
    }
}
