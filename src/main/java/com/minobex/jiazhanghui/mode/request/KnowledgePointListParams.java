package com.minobex.jiazhanghui.mode.request;

/**
 * For getKnowledgePointList1. examId 0 means all exams, subjectId 0 all subjects.
 */
public class KnowledgePointListParams extends BaseParams {
	public String userNo;
	public String schId;
	public String stuNo;
	public int seId;
	public int examId;
	public int subjectId;
	public String word;
}
