/*
 * Holds one teacher homework or test entry: its time and name as strings, plus a share url and a
 * report url.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 教师作业/测试实体类
 *
 */
@DatabaseTable
public class HomeworkTest implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public String taskTime;// 作业时间 2:32:24
    public String taskName;// 作业名称 作业名
    public String imgUrl;// 作业分享地址
    public String reportUrl;// 作业报告单地址 包含家长登录名、密码
}
