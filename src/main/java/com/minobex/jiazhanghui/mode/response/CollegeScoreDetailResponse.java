/*
 * Page of CollegeScore items. data keeps the list and the total count in private fields, which are
 * read through getters only. getData is null when the response carried no data.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.CollegeScore;

import java.util.List;

public class CollegeScoreDetailResponse extends BaseResponse {
	
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    	private List<CollegeScore> list;
    	private int count;
		public List<CollegeScore> getList() {
			return list;
		}
		public int getCount() {
			return count;
		}
    }



}
