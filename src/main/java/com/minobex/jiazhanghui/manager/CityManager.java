/*
 * Database manager for City rows, seeded once from the bundled citylist file and queried for
 * province lookups. Each line yields one City whose parent province and parent city ids are
 * computed from its own id.
 */
package com.minobex.jiazhanghui.manager;

import android.text.TextUtils;

import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.db.DBManagerImpl;
import com.minobex.jiazhanghui.mode.City;
import com.minobex.jiazhanghui.mode.Dictionary;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityManager extends DBManagerImpl {
	public static CityManager instance = new CityManager(City.class);
	
	private CityManager(){
		
	}
	
	private CityManager(Class<City> clazz) {
		super(clazz);
	}
	
	public static CityManager getInstance(){
		return instance;
	}
	
	/**
	 * Seeds only when the table is empty, so an already filled table is left as is. Each non-empty
	 * line is split as type, id and name.
	 */
	public void initCityData(){
		int count = getCount();
		if(count <= 0){
			long beginTime = System.currentTimeMillis();
			List<String> citylist = CommonUtil.readFileToList(BaseApplication.mContext, "citylist");
			ArrayList<City> cities = new ArrayList<City>();
			for (String str : citylist) {
				if(!TextUtils.isEmpty(str)){
					String[] cityArray = str.split(",");
					String type = cityArray[0];
					int cityId = Integer.parseInt(cityArray[1]);
					String cityNameStr = cityArray[2];
					int parentProvinceId = 0;
					int parentCityId=0;
					if (type.equals("city")) {
						// Parent ids come from dropping low digits: for id 123456, a city gets
						// province 120000, and a county also gets city 123400. Other types keep
						// both parents at 0.
						parentProvinceId = cityId / 10000 *10000;
					} else if (type.equals("county")) {
						parentProvinceId =  cityId / 10000 *10000;
						parentCityId = cityId / 100 *100;
					}
					City city = new City(type, cityId, cityNameStr, parentProvinceId,parentCityId);
					cities.add(city);
				}else{
					continue;
				}
			}
			
			insertOrUpdate(cities);
			long executeTime = System.currentTimeMillis()-beginTime;
			LogUtil.d("--initCityDatatime =="+executeTime);
		}
	}
	
	/**
	 * Matches the name and a parentProvinceId of 0. For rows loaded by initCityData, those are
	 * rows not typed city or county, plus any city or county with an id below 10000. The row's
	 * type is passed as both the type and the query name.
	 */
	public Dictionary getLocationProvince(String province){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("cityName",province);
		map.put("parentProvinceId", new Integer(0));
		City city = (City) getInstance().queryByFieldsFirst(map);
		Dictionary d = null;
		if(city !=null){
				d = new Dictionary(city.getCityId(), city.getCityName(), city.getType(), city.getType());
		}
		return d;
	}
}
