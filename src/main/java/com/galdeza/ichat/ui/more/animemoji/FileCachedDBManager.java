/*
 * Reads, inserts and deletes FaceCached rows by id through one lazily created shared DAO manager.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.db.BaseDBManager;

public class FileCachedDBManager extends BaseDBManager<FaceCached> {
	static FileCachedDBManager manager;

	private FileCachedDBManager() {
		super(FaceCached.class);
	}

	public static FileCachedDBManager getManager() {
		if (manager == null) {
			manager = new FileCachedDBManager();
		}
		return manager;
	}

	public FaceCached queryById(String id) {
		return mBeanDao.get(id);
	}

	public void saveFaceCached(FaceCached faceCached) {
		mBeanDao.insert(faceCached);
	}

	public void deleteFaceCached(String id) {
		mBeanDao.delete(id);
	}
}
