/*
 * Paged college score query with two Conds filter lists, a search word, and start and limit for
 * the page window.
 */
package com.minobex.jiazhanghui.mode.request;

import java.util.List;

public class CollegeScoreListParams extends BaseParams {
	public String userNo;
	public List<Conds> encrolConds;
	public List<Conds> schConds;
	public String word;
	public int start;
	public int limit;
	
}
