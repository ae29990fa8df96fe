/*
 * Page of News items. data holds the list and the count, and each is read through a getter with no
 * matching setter. getData is null when data was never assigned.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.News;

import java.util.List;

public class GroupListResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    	private List<News> list;
    	private int count;
		public List<News> getList() {
			return list;
		}
		public int getCount() {
			return count;
		}
    }
}
