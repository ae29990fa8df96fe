package com.minobex.jiazhanghui.mode;

/**
 *
 * 往年录取人数实体类
 *
 */

public class EnterCount implements BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * num is an int, so a missing count reads as 0.
     */
    public int num;// 录取人数
    public DicMap kmType;// 科目
    public int varScore;// 最低排名 12
    public DicMap batch;// 批次 投档时间
    public int years;// 年份 2013
    public DicMap province;// 所属省份
}
