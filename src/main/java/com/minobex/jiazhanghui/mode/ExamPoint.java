/*
 * Holds one knowledge point from wrong-answer analysis, with its understanding level, a url and a
 * source type. Only kpContent has accessors; the other fields are reached directly.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 错题考点状况实体类
 *
 *
 */
@DatabaseTable
public class ExamPoint implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public String kpContent;// 知识点

    public int conLevel;// 理解程度

    public String url;// url 01-02-01-005

    public String sourceType;// 来源类型

    public String getKpContent() {
        return kpContent;
    }

    public void setKpContent(String kpContent) {
        this.kpContent = kpContent;
    }
}
