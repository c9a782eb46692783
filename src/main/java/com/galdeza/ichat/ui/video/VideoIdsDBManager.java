/*
 * Stores nearby-video id rows through one lazily created shared manager, working like the hot-id
 * manager except that save(list) appends to the table without clearing it first. getMaxAudiTime
 * reads the newest updateTime among the stored rows. destory closes and drops the instance so that
 * getManager will build a new one.
 */
package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.List;

public class VideoIdsDBManager extends BaseDBManager<NearByVideoIds> {
	static VideoIdsDBManager manager;

	private VideoIdsDBManager() {
		super(NearByVideoIds.class);
	}

	public static VideoIdsDBManager getManager() {
		if (manager == null) {
			manager = new VideoIdsDBManager();
		}
		return manager;
	}

	public void save(NearByVideoIds nbvIds) {
		mBeanDao.insert(nbvIds);
	}

	public void save(List<NearByVideoIds> list) {
		if (list.size() > 0) {
			for (NearByVideoIds nbvids : list) {
				save(nbvids);
			}
		}
	}

	public List<NearByVideoIds> queryList() {
		return mBeanDao.queryList();
	}

	public NearByVideoIds getById(String objectId) {
		return mBeanDao.get(objectId);
	}

	public void modifyCircleIds(NearByVideoIds videoIds) {
		mBeanDao.update(videoIds);

	}

	public void deleteById(String Id) {
		mBeanDao.delete(Id);

	}

	public long getMaxAudiTime() {
		String sql = "select max(updateTime) from t_ichat_nearbyVideoIds";
		return mBeanDao.getMaxSubmitTime(sql, null);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}

}
