/*
 * Runs read-only area lookups against area.db, the same database file named by the city and
 * province managers. Areas are read in full or filtered by the city they belong to.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.RegionArea;

import java.util.HashMap;
import java.util.List;

/**
 * 区域查询 <br>
 * 
 */
public class RegionAreaDBManager extends BaseDBManager<RegionArea> {
	static RegionAreaDBManager manager;

	private RegionAreaDBManager() {
		super(RegionArea.class);
	}

	public static RegionAreaDBManager getManager() {
		if (manager == null) {
			manager = new RegionAreaDBManager();
		}
		return manager;
	}

	public List<RegionArea> queryList() {
		return mBeanDao.queryList();
	}

	public List<RegionArea> queryListByCityId(String cityId) {
		// The single entry cityId=value becomes an equality filter, so all areas of one city come
		// back together.
		HashMap<String, String> where = new HashMap<String, String>();
		where.put("cityId", cityId);
		return mBeanDao.queryList(where);
	}

	@Override
	public String getDatabaseName() {
		return "area.db";
	}
}
