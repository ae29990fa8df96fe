package com.minobex.jiazhanghui.mode;

/**
 * 近三年学校投档线实体类
 *
 *
 */
public class CollegeScore implements BaseModel {
    private static final long serialVersionUID = 8464138622385215822L;
    public int unId;// 院校id 12
    public DicMap kmType;
    /**
     * provinceScore is an int, so a missing value reads as 0, not null.
     */
    public int provinceScore;
    public int varScore;// 位次 12
    public DicMap batch;// 批次 投档时间
    public int years;// 年份 2013
    public int fencha;// 分差 6
    public DicMap province;// 所属省份 省份字典
}
