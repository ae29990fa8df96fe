/*
 * Paged list query filtered by a Conds list, a word and tcId, and windowed by start and limit.
 */
package com.minobex.jiazhanghui.mode.request;

import java.util.List;

public class PraiseListParams extends BaseParams {
	public String userNo;
	public List<Conds> conds;
	public String word;
	public int start;
	public int limit;
	//工作课程id
	public int tcId; 
}
