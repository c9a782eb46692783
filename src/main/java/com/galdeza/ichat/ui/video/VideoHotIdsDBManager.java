/*
 * Keeps a local table of hot-video id rows through one lazily created shared manager. save(list)
 * truncates the table before inserting, so afterwards the table holds just the latest list.
 * destory closes the manager and drops the instance, so the next getManager call opens a fresh
 * one.
 */
package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.List;

public class VideoHotIdsDBManager extends BaseDBManager<VideoHotIds> {
	static VideoHotIdsDBManager manager;

	private VideoHotIdsDBManager() {
		super(VideoHotIds.class);
	}

	public static VideoHotIdsDBManager getManager() {
		if (manager == null) {
			manager = new VideoHotIdsDBManager();
		}
		return manager;
	}

	public void save(VideoHotIds nbvIds) {
		mBeanDao.insert(nbvIds);
	}

	public void save(List<VideoHotIds> list) {
		// Clearing runs even for an empty list, which leaves the table empty.
		clear();
		if (list.size() > 0) {
			for (VideoHotIds nbvids : list) {
				save(nbvids);
			}
		}
	}

	public List<VideoHotIds> queryList() {
		return mBeanDao.queryList();
	}

	public VideoHotIds getById(String objectId) {
		return mBeanDao.get(objectId);
	}

	public void modifyCircleIds(VideoHotIds videoIds) {
		mBeanDao.update(videoIds);
	}

	public long getMaxUpdateTime() {
		String sql = "select max(updateTime) from t_ichat_videoHotIds";
		return mBeanDao.getMaxSubmitTime(sql, null);
	}

	public void deleteById(String Id) {
		mBeanDao.delete(Id);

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
