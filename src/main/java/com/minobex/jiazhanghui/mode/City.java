/*
 * Represents a place entry stored with ORMLite and keyed by cityId, with a type string and the ids
 * of its parent city and province. Instances compare equal by cityId alone, and toString yields
 * only the name.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 城市实体类
 *
 */

@DatabaseTable
public class City implements BaseModel {
    private static final long serialVersionUID = 8671620325107026574L;

    /**
     * 父城市ID
     */
    @DatabaseField
    private int parentCityId;

    /**
     * 父省ID
     */
    @DatabaseField
    private int parentProvinceId;

    /**
     * 数据类型
     */
    @DatabaseField
    private String type;

    /**
     * 城市id
     */
    @DatabaseField(id = true)
    private int cityId = -1;

    /**
     * 城市名字
     */
    @DatabaseField
    private String cityName;

    /**
     * Child entries are kept only in memory because the field has no DatabaseField annotation. The
     * list starts empty rather than null.
     */
    public List<City> subList = new ArrayList<City>();

    /**
     * ORMLite needs this no-arg constructor to build rows; it leaves cityId at -1.
     */
    public City() {
        super();
    }

    /**
     * The parameter order differs from the field order: provinceId goes to parentProvinceId and
     * cityParentId goes to parentCityId.
     */
    public City(String type, int cityId, String cityName, int provinceId, int cityParentId) {

        super();
        this.type = type;
        this.cityId = cityId;
        this.cityName = cityName;
        this.parentProvinceId = provinceId;
        this.parentCityId = cityParentId;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getParentProvinceId() {
        return parentProvinceId;
    }

    public void setParentProvinceId(int parentProvinceId) {
        this.parentProvinceId = parentProvinceId;
    }

    public int getParentCityId() {
        return parentCityId;
    }

    public void setParentCityId(int parentCityId) {
        this.parentCityId = parentCityId;
    }

    @Override
    public boolean equals(Object o) {
        // Only cityId is compared. For example, two objects with id 3 and different names are
        // equal.
        City city = (City) o;
        return cityId == city.getCityId();
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }


    @Override
    public String toString() {
        // The name alone is returned, which may be null.
        return cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
