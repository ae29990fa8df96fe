/*
 * Describes one subject sitting within an exam: the item id, the subject, the exam point and a
 * time string.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 考试项目类，如语文考试
 *
 */
@DatabaseTable
public class ExamItem implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public int edId;// 考试项目id 10
    public DicMap subject;// 科目名称
    /**
     * The field defaults to the literal 考点 until some other value is assigned.
     */
    public String point  = "考点";// 考点
    public String time; // 考试时间  2013-09-19 10:20:00
}
