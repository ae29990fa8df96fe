/*
 * Holds a training institution's id, name, logo, summary and subjects. Every field is a string,
 * including the id.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 培训机构实体类
 *
 */

@DatabaseTable
public class TrainOrgan implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public String toId;// 培训机构id

    public String name;// 名称

    public String logo;// logo 默认图片

    public String summary;// 简介

    public String subjects;// 科目
}
