/*
 * Reads city rows from area.db for the region pickers. Cities can be read in full, filtered by
 * province through an equality filter, or fetched one at a time by key.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.RegionCity;

import java.util.HashMap;
import java.util.List;

/**
 * 城市查询<br>
 * 
 */
public class RegionCityDBManager extends BaseDBManager<RegionCity> {
	static RegionCityDBManager manager;

	private RegionCityDBManager() {
		super(RegionCity.class);
	}

	public static RegionCityDBManager getManager() {
		if (manager == null) {
			manager = new RegionCityDBManager();
		}
		return manager;
	}

	public List<RegionCity> queryList() {
		return mBeanDao.queryList();
	}

	public List<RegionCity> queryListByProvinceId(String provinceId) {
		// Only the provinceId column is matched, so every city under that province is returned.
		HashMap<String, String> where = new HashMap<String, String>();
		where.put("provinceId", provinceId);
		return mBeanDao.queryList(where);
	}
	
	/**
	 * Fetches by primary key, the id that area rows refer to through their cityId.
	 */
	public RegionCity queryById(String id){
		return mBeanDao.get(id);
	}

	@Override
	public String getDatabaseName() {
		return "area.db";
	}
}
