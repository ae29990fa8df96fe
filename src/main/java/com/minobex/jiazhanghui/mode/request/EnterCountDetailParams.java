/*
 * Paged query under one unId, filtered by a Conds list and a search word, and windowed by start
 * and limit.
 */
package com.minobex.jiazhanghui.mode.request;

import java.util.List;

public class EnterCountDetailParams extends BaseParams {
	public String userNo;
	public int unId;
	public String word;
	public List<Conds> conds;
	public int start;
	public int limit;
}
