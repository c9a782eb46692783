/*
 * Stores custom background images in ichat.db. save writes through an existence check, updating a
 * row with the same key or inserting a new one, and getBgBykeyid reads a background by that key.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.UBGBean;

/**
 * 自定义背景图
 * 
 */
public class UBGDBManager extends BaseDBManager<UBGBean> {
	static UBGDBManager manager;

	private UBGDBManager() {
		super(UBGBean.class);
	}

	public static UBGDBManager getManager() {
		if (manager == null) {
			manager = new UBGDBManager();
		}
		return manager;
	}

	/**
	 * 保存背景
	 * 
	 * @param ubgBean
	 */
	public void save(UBGBean ubgBean) {
		// A row with the same keyId is updated in place, so repeated saves leave one row per key.
		if (mBeanDao.get(ubgBean.getKeyId()) != null) {
			Update(ubgBean);
		} else {
			mBeanDao.insert(ubgBean);
		}
	}

	/**
	 * 根据标识获取背景.
	 * 
	 * @param keyid
	 * @return
	 */
	public UBGBean getBgBykeyid(String keyid) {
		return mBeanDao.get(keyid);
	}

	/**
	 * Used only by save, after it has confirmed the row exists.
	 */
	private void Update(UBGBean user) {
		mBeanDao.update(user);
	}

	/**
	 * 清空数据表.
	 */
	public void clear() {
		mBeanDao.truncate();
	}

	@Override
	public String getDatabaseName() {
		return "ichat.db";
	}
	
}
