/*
 * Records the binding between a student number and a parent account, stored with ORMLite. Class,
 * grade and sex each exist twice: as DicMap objects for use in code and as JSON string columns for
 * the database. Call allDicStr before saving so the string columns match the objects, and
 * parseAllDicMap after loading to rebuild the objects.
 */
package com.minobex.jiazhanghui.mode;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 账号绑定类
 */
@DatabaseTable
public class BindInfo implements BaseModel {
    private static final long serialVersionUID = 6079788363862247150L;
    /**
     * stuNo is the primary key, so there is one binding row per student number.
     */
    @DatabaseField(id = true)
    public String stuNo;// 学号
    @DatabaseField
    public String userNo;// 家长ID
    @DatabaseField
    public String userName;// 家长name
    @DatabaseField
    public String schName;//学校名称
    @DatabaseField
    public String schId;// 学校ID
    @DatabaseField
    public int isBind;// 是否绑定 0

    public DicMap classes;// 班级
    @DatabaseField
    public String classesStr;// 班级

    public DicMap grade;// 年级
    @DatabaseField
    public String gradeStr;// 年级


    public DicMap sex;//性别
    @DatabaseField
    public String sexStr;//性别

    /**
     * A null or empty string leaves the matching object as it was; malformed JSON makes Gson
     * throw.
     */
    public void parseAllDicMap() {
        if (!TextUtils.isEmpty(sexStr)) {
            sex = new Gson().fromJson(sexStr, DicMap.class);
        }
        if (!TextUtils.isEmpty(classesStr)) {
            classes = new Gson().fromJson(classesStr, DicMap.class);
        }
        if (!TextUtils.isEmpty(gradeStr)) {
            grade = new Gson().fromJson(gradeStr, DicMap.class);
        }

    }

    /**
     * A null object leaves its string as it was, so a string set earlier is kept.
     */
    public void allDicStr() {
        if (sex != null) {
            sexStr = new Gson().toJson(sex);
        }
        if (classes != null) {
            classesStr = new Gson().toJson(classes);
        }
        if (grade != null) {
            gradeStr = new Gson().toJson(grade);
        }

    }
}
