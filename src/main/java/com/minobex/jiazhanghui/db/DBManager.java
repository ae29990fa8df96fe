/*
 * Declares a generic data-access contract over one stored type: inserts, delete, update, lookup by
 * id, by one field or by a map of field values, raw SQL, and an ordered equality query. Results
 * come back as plain Object and raw List, so callers cast them.
 */
package com.minobex.jiazhanghui.db;

import java.util.List;
import java.util.Map;

public interface DBManager {
	
	public boolean insert(Object o);
	
	public boolean insert(List<?> os);
	
	public boolean delete(Object o);
	
	public boolean update(Object o);
	
	public Object queryById(Object id);
	
	public List queryRaw(String raw,String...params);
	
	public List queryAll();
	
	public int executeRaw(String sql,String...args);
	
	public int updateRaw(String sql,String...array);
	
	public List queryByField(String field,Object object);
	
	/**
	 * The ...First variants give the first match, or null when nothing matches.
	 */
	public Object queryByFieldFirst(String field,Object object);
	
	public List queryByFields(Map<String,Object> args);
	
	public Object queryByFieldsFirst(Map<String,Object> args);
	
	public List queryBuilderRaw(String orderByColumn,boolean ascending,String where,String eqWhere);
}
