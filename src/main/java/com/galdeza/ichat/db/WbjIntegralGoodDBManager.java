/*
 * Keeps one lazily created manager over the bean DAO for integral-exchange goods, offering batch
 * replace-by-key inserts, full and filtered queries, truncation and teardown. Call getManager
 * before use; destory closes the instance and drops it, so the next getManager builds a fresh one.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.WbjIntegralGood;

import java.util.HashMap;
import java.util.List;

/**
 * 积分兑换商品
 *
 */
public class WbjIntegralGoodDBManager extends BaseDBManager<WbjIntegralGood> {

	static WbjIntegralGoodDBManager manager;

	private WbjIntegralGoodDBManager() {
		super(WbjIntegralGood.class);
	}

	public static WbjIntegralGoodDBManager getManager() {
		if (manager == null) {
			manager = new WbjIntegralGoodDBManager();
		}
		return manager;
	}

	public void insert(List<WbjIntegralGood> list) {
		for (WbjIntegralGood obj : list) {
			if (obj != null) {
				// Deleting by key before inserting makes a repeated record replace its stored row
				// rather than duplicate it; null entries in the list are skipped.
				mBeanDao.delete(obj.getKeyId());
				mBeanDao.insert(obj);
			}
		}
	}
	public List<WbjIntegralGood> queryList(){
		return mBeanDao.queryList();
	}
	public List<WbjIntegralGood> queryListBystus(){
		HashMap<String, String> where = new HashMap<String, String>();
		where.put("groundStatus", "1");
		String order="showOrder";
		// Only rows whose groundStatus is "1" are returned, sorted by showOrder.
		return mBeanDao.queryList(where,order, null);
	}

	public void clear() {
		mBeanDao.truncate();
	}
	
	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
