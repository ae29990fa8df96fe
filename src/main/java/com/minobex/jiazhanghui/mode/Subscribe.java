/*
 * Stores a subscribable service with ORMLite, keyed by code, with its price, trial count,
 * descriptions and usage counters. Every field is a column.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 订阅服务实体类
 *
 */
@DatabaseTable
public class Subscribe implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    @DatabaseField(id = true)
    public String code;// 广告id

    @DatabaseField
    public int trialTimesNum;// 7	试用次数

    @DatabaseField
    public float price; // 18原价

    @DatabaseField
    public String orderStartTime; // 	订单生效时间

    @DatabaseField
    public String detail;//	详细描述

    @DatabaseField
    public int seId;

    @DatabaseField
    public int isFree;// 是否免费

    @DatabaseField
    public String name;// 产品名称

    @DatabaseField
    public String summary;// 产品简介

    @DatabaseField
    public String unit;
    @DatabaseField
    public String img;
    /**
     * Unlike the other fields, times is package-private, so only code in this package can read it
     * directly.
     */
    @DatabaseField
    int times;// 剩余服务次数
    @DatabaseField
    public int usedTimes;// 已使用服务次数
    @DatabaseField
    public int remindTimes;// 是否提醒 1
    @DatabaseField
    public int state;// 是否过期 1
}
