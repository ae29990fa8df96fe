package com.minobex.jiazhanghui.mode;

/**
 * A subject in the knowledge-point filter: its id as the server knows it, and its name.
 */
public class KnowledgeSubject implements BaseModel {
	private static final long serialVersionUID = 1L;

	private int subjectid;
	private String subjectname;

	public int getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}

	public String getSubjectname() {
		return subjectname;
	}

	public void setSubjectname(String subjectname) {
		this.subjectname = subjectname;
	}
}
