/*
 * Gives access to the recharge-goods table through one lazily created manager. Rows are added one
 * at a time or in bulk, read as a whole or by key, and removed only through clear.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.RechargeGoods;

import java.util.List;

public class RechargeGoodsDBManager extends BaseDBManager<RechargeGoods> {

	static RechargeGoodsDBManager manager;

	private RechargeGoodsDBManager() {
		super(RechargeGoods.class);
	}

	public static RechargeGoodsDBManager getManager() {
		if (manager == null) {
			manager = new RechargeGoodsDBManager();
		}
		return manager;
	}

	public void insert(RechargeGoods goods) {
		mBeanDao.insert(goods);
	}

	/**
	 * Unlike a replacing insert, this does not truncate first, so the given rows are added to
	 * those already stored.
	 */
	public void insert(List<RechargeGoods> list) {
		for (RechargeGoods goods : list) {
			mBeanDao.insert(goods);
		}
	}

	public List<RechargeGoods> queryList() {
		return mBeanDao.queryList();
	}

	/**
	 * Looks the row up by its primary key and returns whatever mBeanDao.get gives for a key with
	 * no row.
	 */
	public RechargeGoods queryByKeyId(String keyId) {
		return mBeanDao.get(keyId);
	}

	public void clear() {
		mBeanDao.truncate();
	}
}
