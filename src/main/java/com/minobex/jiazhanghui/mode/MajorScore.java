/*
 * Holds one school's admission line for a major, with its subject type, batch, province and
 * ranking.
 */
package com.minobex.jiazhanghui.mode;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 专业投档线实体类
 *
 */
public class MajorScore implements BaseModel {
    private static final long serialVersionUID = 1L;

    public String schName;// 学校名称
    public String zyName;// 专业名称
    public int varScore;// 最高排名
    public DicMap kmType;// 科目
    public DicMap batch;// 批次
    public DicMap province;// 所属省份
    /**
     * Related Major entries are kept here; the list starts empty, not null.
     */
    public List<Major> mlist = new ArrayList<Major>();// 专业列表

}
