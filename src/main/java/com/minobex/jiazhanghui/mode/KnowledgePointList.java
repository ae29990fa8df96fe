/*
 * Summarizes one exam for the wrong-answer overview: the time and name as strings, plus a report
 * url and a share url.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 错题考点概况实体类
 *
 */
@DatabaseTable
public class KnowledgePointList implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public String examTime;// 考试时间 2013-09-04 00:00:00

    public String examName;// 考试名称 百年联考

    public String reportUrl;// 报告单地址,包含用户名密码

    public String imgUrl;// 考试分享地址
}
