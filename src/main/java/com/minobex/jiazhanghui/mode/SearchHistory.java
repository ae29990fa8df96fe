/*
 * Stores a search entry with ORMLite under a key built from its name and type, together with the
 * time of its last update.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * 搜索联想列表实体类
 *
 */
@DatabaseTable
public class SearchHistory implements BaseModel {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public String key;

    @DatabaseField
    public String name;// 名称

    @DatabaseField
    public String type;// 类型

    @DatabaseField
    public long updateTime;// 更新时间

    public static final String TYPE_school = "school";

    /**
     * ORMLite needs this no-arg constructor; it leaves key null.
     */
    public SearchHistory() {
    }

    public SearchHistory(String name, long updateTime, String type) {
        super();
        this.name = name;
        this.updateTime = updateTime;
        this.type = type;
        // The key joins name and type with no separator. For example, the name 一中 with the type
        // school gives 一中school, so the same name under one type always maps to one row.
        this.key = name + type;
    }
}
