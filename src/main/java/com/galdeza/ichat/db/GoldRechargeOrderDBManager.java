/*
 * Stores gold recharge orders through the inherited DAO, reached through one shared instance that
 * getManager creates on first use. It supports single or batch insert, lookup by key, full listing
 * and truncation.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.GoldRechargeOrder;

import java.util.List;

public class GoldRechargeOrderDBManager extends BaseDBManager<GoldRechargeOrder>
{

	static GoldRechargeOrderDBManager manager;

	public GoldRechargeOrderDBManager()
	{
		super(GoldRechargeOrder.class);
	}

	public static GoldRechargeOrderDBManager getManager()
	{
		if (manager == null)
		{
			manager = new GoldRechargeOrderDBManager();
		}
		return manager;
	}

	public void insert(GoldRechargeOrder obj)
	{
		mBeanDao.insert(obj);
	}

	/**
	 * Inserts each element in its own call, in list order; an empty list writes nothing.
	 */
	public void insert(List<GoldRechargeOrder> list)
	{
		for (GoldRechargeOrder obj : list)
		{
			mBeanDao.insert(obj);
		}
	}

	public List<GoldRechargeOrder> queryList()
	{
		return mBeanDao.queryList();
	}

	public GoldRechargeOrder queryByKeyId(String keyId)
	{
		return mBeanDao.get(keyId);
	}

	public void clear()
	{
		mBeanDao.truncate();
	}

}
