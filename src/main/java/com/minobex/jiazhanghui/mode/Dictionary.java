package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 字典表实体类
 *
 */
@DatabaseTable
public class Dictionary implements BaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * ORMLite assigns the id on insert, so an entry built with the four-argument constructor has
     * id 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    public long id;// id

    @DatabaseField
    public int code;// 数据字典的键 3

    @DatabaseField
    public String name;

    @DatabaseField
    public String type;

    @DatabaseField
    public String queryName;

    /**
     * This field is not a column. It is false for every entry that is constructed or loaded.
     */
    public boolean isSelected = false;//是否被选择

    public Dictionary(int code, String name, String type, String queryName) {
        this.code = code;
        this.name = name;
        this.type = type;
        this.queryName = queryName;
    }

    /**
     * ORMLite needs this no-arg constructor to build entries when reading.
     */
    public Dictionary() {

    }

    /* 数据字典的类型 */
    public static final String TYPE_PROVINCE = "province";

    public static final String TYPE_SCHOOL = "school";

    public static final String TYPE_CITY = "city";

    public static final String TYPE_COUNTY = "county";


    public static final String TYPE_CATEGORY = "category";

    public static final String TYPE_SPECIALS = "specials";

    public static final String TYPE_LEVEL = "level";

    public static final String TYPE_PROPERTY = "property";

    /**
     * The case of the value matters. Major, University, Enroll and Student start with a capital
     * letter, while province and city do not, so comparisons must use these exact strings.
     */
    public static final String TYPE_MAJOR = "Major";

    public static final String TYPE_YEAR = "years";

    public static final String TYPE_CENGCI = "cengci";

    public static final String TYPE_BATCH = "batch";

    public static final String TYPE_UNIVERSITY = "University";

    public static final String TYPE_ENROLL = "Enroll";

    public static final String TYPE_STUDENT = "Student";

    public static final String TYPE_STU_TYPE = "stuType";

    public static final String TYPE_PRICE = "price";

    public static final String TYPE_QERUY_EXAM = "exam";

    public static final String TYPE_QERUY_SUBJECT = "subject";

    public static final String TYPE_QERUY_NAME = "type";

}
