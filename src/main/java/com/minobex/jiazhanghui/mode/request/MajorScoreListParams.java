/*
 * Paged major score query with three Conds filter lists (encrolConds, maConds, schConds), a search
 * word, and start and limit.
 */
package com.minobex.jiazhanghui.mode.request;

import java.util.List;

public class MajorScoreListParams extends BaseParams {
	public String userNo;
	public List<Conds> encrolConds;
	public List<Conds> maConds;
	public List<Conds> schConds;
	public String word;
	public int start;
	public int limit;
	
}
