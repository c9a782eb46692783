/*
 * Holds pending messages in a shared manager that is created inside a synchronized getManager.
 * Messages are saved, listed with the highest keyId first, fetched or deleted by keyId, and
 * destory closes the manager.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.TempMessage;

import java.util.List;

public class TempMessageDBManager extends BaseDBManager<TempMessage> {

	static TempMessageDBManager manager;

	/**
	 * Declaring the method synchronized means concurrent first calls create only one instance.
	 */
	public synchronized static TempMessageDBManager getManager() {
		if (manager == null) {
			manager = new TempMessageDBManager();
		}
		return manager;
	}

	public void save(TempMessage msg) {
		mBeanDao.insert(msg);
	}

	public List<TempMessage> queryList() {
		// Orders by keyId descending with no filter or limit.
		return mBeanDao.queryList(null, "keyId desc", null);
	}

	public TempMessage get(String keyId) {
		return mBeanDao.get(keyId);
	}

	public void delete(String keyId) {
		mBeanDao.delete(keyId);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}

	/**
	 * The public constructor lets callers make instances outside the shared one.
	 */
	public TempMessageDBManager() {
		super(TempMessage.class);
	}

}
