package com.minobex.jiazhanghui.mode;

/**
 * 专业实体类
 *
 *
 */
public class Major implements BaseModel {
    private static final long serialVersionUID = 1L;

    public int maId;// 专业id
    public String name;// 名称
    /**
     * code is a String, so leading zeros in a major code are kept.
     */
    public String code;// 专业代码
    public String detail;// 专业介绍
    public DicMap type;// 专业类别
    public int rankType;// 类别排名
    public int rankCountry;// 全国排名
    public DicMap cengci;// 专业层次
}
