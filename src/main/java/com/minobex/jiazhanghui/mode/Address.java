/*
 * Holds a named place with its province, city and county names plus latitude and longitude; no
 * field carries a DatabaseField annotation.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 地址实体类
 *
 */
@DatabaseTable
public class Address implements BaseModel {
    private static final long serialVersionUID = 1L;

    public String name;// 地址名称
    public String provinceName;// 省
    public String cityName;// 市
    public String countyName;// 区
    public double latitude;// 纬度 30:123456
    public double longitude;// 经度 24:157777
}
