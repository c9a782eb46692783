/*
 * Stores local face groups in table t_ichat_localFaceGroup through one lazily created shared
 * instance. destory closes that instance and clears it for recreation.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.List;

public class LocalFaceDBManager extends BaseDBManager<LocalFaceGroup> {
	static LocalFaceDBManager manager;

	private LocalFaceDBManager() {
		super(LocalFaceGroup.class);
	}

	public static LocalFaceDBManager getManager() {
		if (manager == null) {
			manager = new LocalFaceDBManager();
		}
		return manager;
	}

	public void saveLocalFace(LocalFaceGroup faceGroup) {
		mBeanDao.insert(faceGroup);
	}

	public LocalFaceGroup queryById(String groupId) {
		return mBeanDao.get(groupId);
	}

	/**
	 * Returns groups in ascending insertNum order.
	 */
	public List<LocalFaceGroup> queryList() {
		String sql = "select * from t_ichat_localFaceGroup order by insertNum asc";
		return mBeanDao.queryList(sql, null);
	}

	/**
	 * Returns the largest insertNum stored, not a timestamp, using the same max() helper as the
	 * other managers.
	 */
	public long getMaxUpdateTime() {
		String sql = "select max(insertNum) from t_ichat_localFaceGroup";
		return mBeanDao.getMaxSubmitTime(sql, null);
	}

	public void updateLocalFace(LocalFaceGroup localFaceGroup) {
		mBeanDao.update(localFaceGroup);
	}

	public void deleteLocalFace(int groupId) {
		mBeanDao.delete(groupId);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
