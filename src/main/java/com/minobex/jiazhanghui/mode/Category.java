/*
 * ORMLite table whose only column is the integer id, which is also the primary key.
 */
package com.minobex.jiazhanghui.mode;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Category implements BaseModel {
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	public int id;
}
