/*
 * Database manager for Dictionary entries, reloaded from the bundled dictionary file and queried
 * by type and query name.
 */
package com.minobex.jiazhanghui.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.db.DBManagerImpl;
import com.minobex.jiazhanghui.mode.Dictionary;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseValueOf")
public class DictionaryManager extends DBManagerImpl {
	public static DictionaryManager instance = new DictionaryManager(Dictionary.class);
	
	private DictionaryManager(){
		
	}
	
	private DictionaryManager(Class<Dictionary> clazz) {
		super(clazz);
	}
	
	public static DictionaryManager getInstance(){
		return instance;
	}
	
	/**
	 * Unlike the city table, this one is always rebuilt: existing rows are cleared, then every
	 * line is parsed again. Only lines with exactly four comma-separated fields (type, queryName,
	 * code, name) are kept. A name containing a comma therefore drops its line, and a non-numeric
	 * code throws NumberFormatException out of the method.
	 */
	public void initDictionaryData(){
		int count = getCount();
		if(count > 0){
			clear(Dictionary.class);
		}
			long beginTime = System.currentTimeMillis();
			List<String> lines = CommonUtil.readFileToList(BaseApplication.mContext, "dictionary");
			ArrayList<Dictionary> dictionaries = new ArrayList<Dictionary>();
			for (String str : lines) {
				if(!TextUtils.isEmpty(str)){
					String[] fields = str.split(",");
					if(fields.length == 4){
						String type = fields[0];
						String queryName = fields[1];
						int code = Integer.parseInt(fields[2]);
						String name = fields[3];
						
						Dictionary d = new Dictionary(code,name,type,queryName);
						dictionaries.add(d);
					}else{
						continue;
					}
				}else{
					continue;
				}
			}
			
			// A plain insert is used because the table was emptied above.
			insert(dictionaries);
			long executeTime = System.currentTimeMillis()-beginTime;
			LogUtil.d("--initDictionaryDatatime =="+executeTime);
	}
	
	/**
	 * Returns the rows matching both the type and the query name exactly.
	 */
	public List<Dictionary> getDictionaryByType(String type,String queryName){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("queryName", queryName);
		return getInstance().queryByFields(map);
	}
}
