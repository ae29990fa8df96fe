/*
 * Page of Exam items. data pairs a public shareUrl with a private list and count that are read
 * through getters. getData is null when data is absent.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.Exam;

import java.util.List;

public class ExamListResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}
    public class Data{
    	private List<Exam> list;
    	private int count;
    	public String shareUrl;
		public List<Exam> getList() {
			return list;
		}
		public int getCount() {
			return count;
		}
    }
}
