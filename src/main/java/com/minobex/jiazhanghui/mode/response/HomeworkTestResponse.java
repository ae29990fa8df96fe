/*
 * Page of HomeworkTest items. data exposes the list and the count only through getters, and
 * getData returns null when data is absent.
 */
package com.minobex.jiazhanghui.mode.response;

import com.minobex.jiazhanghui.mode.HomeworkTest;

import java.util.List;

public class HomeworkTestResponse extends BaseResponse {
	private Data data;

	public Data getData() {
		return data;
	}

   public class Data{
	   private List<HomeworkTest> list;
	   private int count;
	   public List<HomeworkTest> getList() {
		return list;
    	}
	   public int getCount() {
		return count;
	}
  }
}
