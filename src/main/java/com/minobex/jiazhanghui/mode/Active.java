package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 活动实体类
 *
 */
@DatabaseTable
public class Active implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    public Unit unit;// 单位
    public int actId;// 活动ID 3
    public int actNewsId;// 活动新闻ID 4
    public String bmTime;// 报名时间 2:32:24
    public int isBaoming;// 是否报名 0
    public String title;// 活动标题 title
    public String actTime;// 活动时间 2:32:24
    public String summary;// 活动摘要
    public String imgIdxName;// 新闻首图
    public String detail;// 活动内容描述
    public int hzType;// 活动类型 0 免费活动
    public double price;// 价格 0
    public int isCharge;// 是否收费 0
    public String linkPerson;// 联系人
    public String linkPhone;// 联系电话
    public String shareUrl;// 分享URL
    public int accessNum;// 访问人数
    public int praiseNum;// 赞人数
    public int isPraise;// 未赞
    public String bmUrl;//报名链接
    public String classifys; // 活动分类,多个分类以逗号分割
    public String imgIdxNames;// 新闻首图列表,多个以逗号分割
}
