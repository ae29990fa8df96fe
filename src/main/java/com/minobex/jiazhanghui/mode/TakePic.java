/*
 * Holds one photo submission: its id, title, status and creation time, plus a report url and a
 * share url.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 查看高分试卷实体类
 *
 */
@DatabaseTable
public class TakePic implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public String reportUrl;// 报告单地址
    public String imgUrl;// 分享地址
    public int spId;// 拍照id 1
    public String title;// 拍照标题 18
    public DicMap status;// 状态
    public String createTime;// 创建时间 2:23:23
}
