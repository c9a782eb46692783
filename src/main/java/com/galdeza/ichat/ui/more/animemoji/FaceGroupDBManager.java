/*
 * Keeps face-group records in table t_ichat_faceGroup through the mBeanDao inherited from
 * BaseDBManager, behind one shared instance. getManager creates that instance on first use.
 * destory closes it and clears the static field, so the next getManager call builds a fresh
 * manager. Queries pick groups by the isDownload and isBuy flags. setnotDown reuses queryAlDown
 * and updateFaceGroup to clear every download flag.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceGroupDBManager extends BaseDBManager<FaceGroup> {
	/**
	 * Shared instance; stays null until getManager runs and again after destory.
	 */
	static FaceGroupDBManager manager;

	private FaceGroupDBManager() {
		super(FaceGroup.class);
	}

	public static FaceGroupDBManager getManager() {
		if (manager == null) {
			manager = new FaceGroupDBManager();
		}
		return manager;
	}

	/**
	 * Inserts one row per group in list order; an empty list writes nothing.
	 */
	public void saveGroupList(List<FaceGroup> list) {
		for (FaceGroup faceGroup : list) {
			saveFace(faceGroup);
		}
	}

	public void saveFace(FaceGroup faceGroup) {
		mBeanDao.insert(faceGroup);
	}

	public List<FaceGroup> queryList() {
		return mBeanDao.queryList();
	}

	public List<FaceGroup> queryAvailableList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("isDownload", "1");
		return mBeanDao.queryList(map);
	}

	/**
	 * Raw SQL returns a group if either flag is 1, so a downloaded but unbought group is included.
	 */
	public List<FaceGroup> queryAlBuy() {
		String sql = "select * from t_ichat_faceGroup where isDownload = 1 or isBuy = 1";
		return mBeanDao.queryList(sql, null);
	}

	public List<FaceGroup> queryAlDown() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("isDownload", "1");
		return mBeanDao.queryList(map);
	}

	public FaceGroup queryById(String keyId) {
		return mBeanDao.get(keyId);
	}

	/**
	 * Reads the downloaded groups first, then writes each one back with isDownload 0, one update
	 * per row.
	 */
	public void setnotDown() {
		List<FaceGroup> list = queryAlDown();
		for (FaceGroup faceGroup : list) {
			faceGroup.setDownload(0);
			updateFaceGroup(faceGroup);
		}
	}

	/**
	 * Runs a max() query through getMaxSubmitTime to get the newest updateTime stored.
	 */
	public long getMaxUpdateTime() {
		String sql = "select max(updateTime) from t_ichat_faceGroup";
		return mBeanDao.getMaxSubmitTime(sql, null);
	}

	public long getMaxTradeTime() {
		String sql = "select max(tradeTime) from t_ichat_faceGroup";
		return mBeanDao.getMaxSubmitTime(sql, null);
	}

	public void updateFaceGroup(FaceGroup faceGroup) {
		mBeanDao.update(faceGroup);
	}

	public void deleteFaceGroup(int keyId) {
		mBeanDao.delete(keyId);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
