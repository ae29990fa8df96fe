package com.minobex.jiazhanghui.mode.request;

/**
 * For getExamList, getExamListv2 and getExamScoreList.
 */
public class ExamListParams extends CommonListParams {
	public String schId;
	public int seId;
}
