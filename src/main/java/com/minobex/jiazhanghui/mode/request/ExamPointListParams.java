package com.minobex.jiazhanghui.mode.request;

public class ExamPointListParams extends BaseParams {
	public String userNo;
	/**
	 *  考试类型（1. 月考 2.期中 3.期末 4.中考 5.高考）
	 */
	public int edId;
	/**
	 * 考试ID，不能为空
	 */
	public int seId;
	/**
	 * edId and seId above are ints, so they hold 0 when unset, never null.
	 */
	public String stuNo;
}
