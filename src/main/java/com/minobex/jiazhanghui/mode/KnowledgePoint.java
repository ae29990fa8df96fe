/*
 * Groups ExamPoint entries under one subject. The count field is stored on its own and is not
 * derived from the size of the list.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题知识实体类
 *
 *
 */
@DatabaseTable
public class KnowledgePoint implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public DicMap subject;// 科目名称

    public int count;// 统计数量

    /**
     * The list starts empty, not null.
     */
    public List<ExamPoint> list = new ArrayList<ExamPoint>();// 考点列表
}
