/*
 * Stores the parent's profile with ORMLite, keyed by userNo. School, level, sex, province, city
 * and county each exist twice: as DicMap objects for use in code and as JSON string columns for
 * the database. Call allDicStr before saving so the string columns match the objects, and
 * parseAllDicMap after loading to rebuild the objects. The fields validateNo, isNewUser, freeTime
 * and the six DicMap objects are not columns.
 */
package com.minobex.jiazhanghui.mode;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 *
 * 家长实体类
 *
 */
@DatabaseTable
public class User implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;

    @DatabaseField(id = true)
    public String userNo; // 用户id

    @DatabaseField
    public String userName;// 姓名

    @DatabaseField
    public String sign; // 个性签名

    @DatabaseField
    public String stuNo;// 学号：00000000000

    @DatabaseField
    public String schoolStr;// 学校
    @DatabaseField
    public String levelStr;// 初中小学高中三个级别
    @DatabaseField
    public String classes;// 年级班级
    @DatabaseField
    public String sexStr;// 性别
    @DatabaseField
    public String email; // 邮箱
    @DatabaseField
    public String mobile; // 手机号码
    /**
     * This field has no DatabaseField annotation, so it is held only in memory.
     */
    public String validateNo; // -
    @DatabaseField
    public String equipId; // 1
    @DatabaseField
    public String nick; // 昵称 111
    @DatabaseField
    public String birthday; // 生日 2013-06-03
    @DatabaseField
    public String cityStr; // 所属城市
    @DatabaseField
    public String provinceStr;// 所属省份
    @DatabaseField
    public String countyStr;// 所属城县
    @DatabaseField
    public String password; // 密码
    @DatabaseField
    public int source;// 2 是否为第三方登录：1：新浪微博，2：腾讯微博 ，3：人人， 4：其他:QQ,
    @DatabaseField
    public String sourceId;// ： 如果为第三方登录，表示用户在第三方的ID
    @DatabaseField
    public int isLogin;///是否自动登录
    @DatabaseField
    public int mediaSource;//	 推广渠道原ID
    @DatabaseField
    public int scoreNum;//	总积分
    @DatabaseField
    public String toInvitateCode;//	推荐人ID
    @DatabaseField
    public String imgIdxName; // 头像

    /**
     * This field is not a column, so it is lost when the user is reloaded from the database.
     */
    public int isNewUser;// 是否是新用户 1
    @DatabaseField
    public int sysMesUReadNum;// 未读系统消息数 2
    @DatabaseField
    public int tcMesUReadNum;// 未读老师消息数 3

    public List<Subscribe> freeTime;// 此数量为免费试用数量，当数量大于等于1时，表示用户可以点击未订阅的服务来试用。

    /**
     * Parses the given JSON with a new Gson and returns the result without assigning any field.
     * Unlike parseAllDicMap, it does not check for empty input.
     */
    public DicMap parseDicMap(String jsonStr)
    {
        return new Gson().fromJson(jsonStr , DicMap.class);
    }

    /**
     * Each object is set only when its string is non-empty, so a null or empty column leaves any
     * existing object in place. Malformed JSON makes Gson throw.
     */
    public void parseAllDicMap()
    {
        if(!TextUtils.isEmpty(schoolStr))
        {
            school = new Gson().fromJson(schoolStr , DicMap.class);
        }
        if(!TextUtils.isEmpty(provinceStr))
        {
            province = new Gson().fromJson(provinceStr , DicMap.class);
        }
        if(!TextUtils.isEmpty(cityStr))
        {
            city = new Gson().fromJson(cityStr , DicMap.class);
        }
        if(!TextUtils.isEmpty(countyStr))
        {
            county = new Gson().fromJson(countyStr , DicMap.class);
        }
        if(!TextUtils.isEmpty(levelStr))
        {
            level = new Gson().fromJson(levelStr , DicMap.class);
        }
        if(!TextUtils.isEmpty(sexStr))
        {
            sex = new Gson().fromJson(sexStr , DicMap.class);
        }
    }

    /**
     * A null object leaves its string as it was, so setting an object to null does not clear the
     * saved column.
     */
    public void allDicStr()
    {
        if(school != null) schoolStr = new Gson().toJson(school);
        if(province != null) provinceStr = new Gson().toJson(province);
        if(city != null) cityStr = new Gson().toJson(city);
        if(county != null) countyStr = new Gson().toJson(county);
        if(sex != null) sexStr = new Gson().toJson(sex);
        if(level != null) levelStr = new Gson().toJson(level);
    }

    /**
     * These objects are filled from the string columns by parseAllDicMap or by direct assignment,
     * since ORMLite does not map them.
     */
    public DicMap  school;// 学校
    public DicMap  level;// 初中小学高中三个级别
    public DicMap  sex;// 性别
    public DicMap  province;// 省市县
    public DicMap  city;// 地市
    public DicMap  county;// 县
}
