package com.minobex.jiazhanghui.mode;

/**
 *
 * 单位实体类
 *
 */
public class Unit implements BaseModel {
    private static final long serialVersionUID = 1L;

    public String name;// 单位名称 北京电子类有限公司
    public String address;// 地址 北京市北京人
    /**
     * These are the same coordinate fields as in Address. Both default to 0.0 when unset.
     */
    public double latitude;// 纬度 30:123456
    public double longitude;// 经度 24:157777

}
