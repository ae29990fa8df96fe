/*
 * Page of ExamScore items with a public shareUrl. list and count are private and read through
 * getters, with no setters declared. getData is null when unset.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.ExamScore;

import java.util.List;

public class ExamScoreListResponse extends BaseResponse {
	
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    	private List<ExamScore> list;
    	private int count;
    	public String shareUrl;

		public List<ExamScore> getList() {
			return list;
		}
		public int getCount() {
			return count;
		}
    }

}
