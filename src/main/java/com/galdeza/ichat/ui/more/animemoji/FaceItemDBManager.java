/*
 * Stores face items in table t_ichat_faceItem of ichat.db, keyed by groupId and keyId, through one
 * lazily created shared instance.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.HashMap;
import java.util.List;

public class FaceItemDBManager extends BaseDBManager<FaceItem> {
	static FaceItemDBManager manager;

	private FaceItemDBManager() {
		super(FaceItem.class);
	}

	public static FaceItemDBManager getManager() {
		if (manager == null) {
			manager = new FaceItemDBManager();
		}
		return manager;
	}

	/**
	 * Replaces a whole group: it deletes every row whose groupId matches the first item's, then
	 * inserts all items. The list must be non-empty, or get(0) throws.
	 */
	public void saveFaceItems(List<FaceItem> list) {
		deleteByGID(list.get(0).getGroupId() + "");
		for (FaceItem f : list) {
			mBeanDao.insert(f);
		}
	}

	public List<FaceItem> queryList(String groupId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("groupId", groupId);
		return mBeanDao.queryList(map);
	}

	/**
	 * Collected faces are the items stored under groupId "0".
	 */
	public List<FaceItem> queryCollectFaceList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("groupId", "0");
		return mBeanDao.queryList(map);
	}

	/**
	 * Replaces item by item on the (groupId, keyId) pair, so other items of the same groups stay.
	 */
	public void saveNewFaceItems(List<FaceItem> list) {
		for (FaceItem f : list) {
			delete(f.getGroupId(), f.getKeyId());
			mBeanDao.insert(f);
		}
	}

	public void delete(String groupId, String keyId) {
		mBeanDao.execute("delete from t_ichat_faceItem where  groupId =? and keyId=?", new String[] { groupId, keyId });
	}

	public void deleteByGID(String groupId) {
		mBeanDao.execute("delete from t_ichat_faceItem where groupId =?", new String[] { groupId });
	}

	/**
	 * Points this manager at the ichat.db database.
	 */
	@Override
	public String getDatabaseName() {
		return "ichat.db";
	}
}
