/*
 * Stores a news item with ORMLite, keyed by newsId, with its title, first image, summary and
 * creation time.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 新闻实体类
 *
 */
@DatabaseTable
public class News implements BaseModel {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public String newsId;// 新闻id

    @DatabaseField
    public String title;// 新闻标题 标题.jpg

    @DatabaseField
    public String imgIdxName;// 新闻首图

    @DatabaseField
    public String summary;// 新闻内容摘要

    @DatabaseField
    public String createTime;// 创建时间 2013-11-16 22:04:30

    /**
     * This field has no DatabaseField annotation, so it is not saved and is null on an item loaded
     * from the database.
     */
    public String shareUrl;// 分享URL
}
