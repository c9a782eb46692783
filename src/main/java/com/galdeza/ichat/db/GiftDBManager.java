/*
 * Holds the gift catalogue in ichat.db behind one shared instance that getManager creates on first
 * use. Writes go straight to the inherited DAO, and reads fetch a gift by key, all gifts, or the
 * gifts matching one column value. destory closes the instance and drops it.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.Gift;

import java.util.HashMap;
import java.util.List;

public class GiftDBManager extends BaseDBManager<Gift>
{
	static GiftDBManager manager;

	private GiftDBManager()
	{
		super(Gift.class);
	}

	public static GiftDBManager getManager()
	{
		if (manager == null)
		{
			manager = new GiftDBManager();
		}
		return manager;
	}

	public void insert(Gift obj)
	{
		mBeanDao.insert(obj);
	}

	public void insert(List<Gift> list)
	{
		for (Gift obj : list)
		{
			mBeanDao.insert(obj);
		}
	}

	public Gift queryById(String keyId)
	{
		return mBeanDao.get(keyId);
	}

	public List<Gift> queryList()
	{
		return mBeanDao.queryList();
	}

	/**
	 * Filters through a one-entry map whose key "categoryId" names the column; queryListByType
	 * does the same with "type".
	 */
	public List<Gift> queryListByCategory(String categoryId)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("categoryId", categoryId);
		return mBeanDao.queryList(map);
	}

	public List<Gift> queryListByType(String type)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		return mBeanDao.queryList(map);
	}

	public void clear()
	{
		mBeanDao.truncate();
	}

	@Override
	public String getDatabaseName()
	{
		return "ichat.db";
	}

	/**
	 * Because the static is then null, the next getManager opens a fresh instance.
	 */
	public static void destory()
	{
		if (manager != null)
		{
			manager.close();
			manager = null;
		}
	}
}
