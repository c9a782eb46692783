/*
 * Keeps wealth exchange records behind one shared instance that getManager creates on first use.
 * It supports single or batch insert, reads ordered newest first by tradeTime with optional
 * filtering on exchangeType, and truncation. destory closes the instance and clears the static.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.WealthExchangeRecord;

import java.util.HashMap;
import java.util.List;

public class WealthExchangeRecordDBManager extends BaseDBManager<WealthExchangeRecord>
{

	static WealthExchangeRecordDBManager manager;

	private WealthExchangeRecordDBManager()
	{
		super(WealthExchangeRecord.class);
	}

	public static WealthExchangeRecordDBManager getManager()
	{
		if (manager == null)
		{
			manager = new WealthExchangeRecordDBManager();
		}
		return manager;
	}

	public void insert(WealthExchangeRecord recode)
	{
		mBeanDao.insert(recode);
	}

	public void insert(List<WealthExchangeRecord> recodes)
	{
		for (WealthExchangeRecord recode : recodes)
		{
			mBeanDao.insert(recode);
		}
	}

	public List<WealthExchangeRecord> query()
	{
		// The null filter selects every row, and "tradeTime desc" puts the latest trade first.
		return mBeanDao.queryList(null, "tradeTime desc", null);
	}

	public List<WealthExchangeRecord> queryByType(String exchangeType)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("exchangeType", exchangeType);
		// The one-entry map limits results to rows whose exchangeType equals the argument, using
		// the same newest-first order.
		return mBeanDao.queryList(map, "tradeTime desc", null);
	}

	public void clear()
	{
		mBeanDao.truncate();
	}

	public static void destory()
	{
		if (manager != null)
		{
			manager.close();
			manager = null;
		}
	}
}
