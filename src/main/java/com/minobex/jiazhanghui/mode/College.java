package com.minobex.jiazhanghui.mode;

/**
 * 高校实体类
 *
 *
 */
public class College implements BaseModel {
    private static final long serialVersionUID = 1L;

    public int unId;// 院校id 2013
    public String schName;// 学校名称 北京固话大学
    public String address;// 学校地址
    public String summary;// 院校介绍 我可以改版大学
    public String url;// 院校网站
    public String email;// 电子信箱
    public String linkPhone;// 联系电话
    public String shareUrl;// 分享URL
    public DicMap property;// 性质生效时间字典表
    public DicMap province;// 所属省份
    public DicMap type;
    /**
     * Both ranks are plain ints, so an absent rank reads as 0.
     */
    public int rankCollegetype;
    public int rankCountry;
    public String schoolCode;// 招生代码
    public String specials;// 可授学位 理学，工学
}
