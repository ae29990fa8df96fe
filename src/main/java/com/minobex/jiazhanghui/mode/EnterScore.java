package com.minobex.jiazhanghui.mode;

/**
 *
 * 近三年投档线实体类
 *
 */
public class EnterScore implements BaseModel {
    private static final long serialVersionUID = 1L;

    public DicMap stuType;// 学生类型
    /**
     * score is a String, not a number, so parse it before comparing.
     */
    public String score;// 分数 2
    public DicMap batch;// 批次 投档时间
    public int years;// 年份 2013
    public DicMap province;// 所属省份 省份字典

}
