/*
 * Holds one subject's scores within an exam result. All three score variants are kept as text, so
 * callers must parse them as numbers.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 教育局科目考试成绩实体类，如语文成绩
 *
 */
@DatabaseTable
public class ExamScoreItem implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public DicMap subject;// 科目名称
    public String kmScore;// 单科加权折分 110
    public String kgScore;// 单科高考分 99
    public String zgScore;// 单科中高考分 12
}
