/*
 * Holds a student's result for one exam: name, exam name, total score, report url and per-subject
 * scores.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 教育局考试成绩实体类
 *
 */
@DatabaseTable
public class ExamScore implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public String reportUrl;// 成绩报告单url 包含家长登录名、密码
    public String name;// 学生姓名 张三
    public String examName;// 考试名称 百年联考
    public double score;// 总分
    /**
     * The list starts empty, not null.
     */
    public List<ExamScoreItem> detail = new ArrayList<ExamScoreItem>();// 科目成绩
}
