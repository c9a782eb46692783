/*
 * Reads the province list from area.db and fetches a single province by key. Province ids from
 * these rows are the values passed to the city lookup by province.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.RegionProvince;

import java.util.List;

/**
 * 省份查询<br>
 * 
 */
public class RegionProvinceDBManager extends BaseDBManager<RegionProvince> {
	static RegionProvinceDBManager manager;

	private RegionProvinceDBManager() {
		super(RegionProvince.class);
	}

	public static RegionProvinceDBManager getManager() {
		if (manager == null) {
			manager = new RegionProvinceDBManager();
		}
		return manager;
	}

	public List<RegionProvince> queryList() {
		return mBeanDao.queryList();
	}
	
	public RegionProvince queryById(String id){
		return mBeanDao.get(id);
	}

	@Override
	public String getDatabaseName() {
		return "area.db";
	}
}
