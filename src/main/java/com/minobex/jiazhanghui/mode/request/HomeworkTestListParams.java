package com.minobex.jiazhanghui.mode.request;

public class HomeworkTestListParams extends BaseParams {
	public String userNo;
	public String schId;
	public String stuNo;
	public int seId;
	/**
	 * In CommonUtil.mDatePatten2; null when no date is picked.
	 */
	public String startDate;
}
