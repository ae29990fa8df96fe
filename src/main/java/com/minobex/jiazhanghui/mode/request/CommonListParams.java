package com.minobex.jiazhanghui.mode.request;

import java.util.List;

/**
 * A page of a list: start is the offset of the first row, limit the page size.
 */
public class CommonListParams extends BaseParams {
	public String userNo;
	public String word;
	public List<Conds> conds;
	public int start;
	public int limit;
}
