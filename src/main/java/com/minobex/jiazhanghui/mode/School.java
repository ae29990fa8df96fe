package com.minobex.jiazhanghui.mode;

/**
 * 高校实体类
 *
 *
 */
public class School implements BaseModel {
    private static final long serialVersionUID = 1L;

    public String schName;// 学校名称 北京固话大学
    /**
     * schId is a String because ids such as XJ666666 contain letters.
     */
    public String schId;// 学校id XJ666666

}
