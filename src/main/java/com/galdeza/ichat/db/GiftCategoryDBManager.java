/*
 * Wraps one shared, lazily created store for gift categories in the ichat.db database. It inserts
 * one or many categories, reads them all back, and truncates the table. Callers must go through
 * getManager because the constructor is private.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.GiftCategory;

import java.util.List;

public class GiftCategoryDBManager extends BaseDBManager<GiftCategory>
{
	static GiftCategoryDBManager manager;

	private GiftCategoryDBManager()
	{
		super(GiftCategory.class);
	}

	public static GiftCategoryDBManager getManager()
	{
		if (manager == null)
		{
			manager = new GiftCategoryDBManager();
		}
		return manager;
	}

	public void insert(GiftCategory obj)
	{
		mBeanDao.insert(obj);
	}

	public void insert(List<GiftCategory> list)
	{
		for (GiftCategory obj : list)
		{
			mBeanDao.insert(obj);
		}
	}

	public List<GiftCategory> queryList()
	{
		return mBeanDao.queryList();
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

}
