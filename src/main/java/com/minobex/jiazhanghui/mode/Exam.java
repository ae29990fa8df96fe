/*
 * Holds one exam's id, names, description and remark, together with the list of its subject items.
 * No field is annotated as a column.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 考试实体类
 *
 */
@DatabaseTable
public class Exam implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public String content;// 考试内容描述
    public String remark;// 备注 存入相关文件
    public String name;// 考试名
    public int examId;// 考试id 3
    public String examName;// 考试名称 杭州市第一次统考
    /**
     * The list starts empty, not null.
     */
    public List<ExamItem> detail = new ArrayList<ExamItem>();// 科目集合
}
