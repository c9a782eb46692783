/*
 * Stores VideoFocusIds records through the DAO provided by BaseDBManager, reached through a lazily
 * created shared instance. Records are keyed by objectId. The list form of save updates records
 * already present and inserts the rest. Queries fetch by id, by focusStatus "1", by userId, or the
 * newest updateTime. destory closes the DAO and drops the instance, so the next getManager call
 * builds a new one.
 */
package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFocusIdsDBManager extends BaseDBManager<VideoFocusIds> {
	static VideoFocusIdsDBManager manager;

	private VideoFocusIdsDBManager() {
		super(VideoFocusIds.class);
	}

	/**
	 * Creates the instance on the first call and returns the same one until destory is called.
	 */
	public static VideoFocusIdsDBManager getManager() {
		if (manager == null) {
			manager = new VideoFocusIdsDBManager();
		}
		return manager;
	}

	public void save(VideoFocusIds nbvIds) {
		mBeanDao.insert(nbvIds);
	}

	/**
	 * Upsert by objectId: each item is looked up first, then updated or inserted. An empty list
	 * does nothing.
	 */
	public void save(List<VideoFocusIds> list) {
		if (list.size() > 0) {
			for (VideoFocusIds nbvids : list) {
				if (queryById(nbvids.getObjectId()) != null) {
					modifyCircleIds(nbvids);
				} else {
					save(nbvids);
				}
			}
		}

	}

	public void deleteByUserId(List<VideoFocusIds> list) {
		for (VideoFocusIds videoFocusIds : list) {
			mBeanDao.delete(videoFocusIds.getObjectId());
		}
	}
	
	public void deleteById(String Id) {
		mBeanDao.delete(Id);
	}

	public VideoFocusIds queryById(String Id) {
		return mBeanDao.get(Id);
	}

	public List<VideoFocusIds> queryList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("focusStatus", "1");
		return mBeanDao.queryList(map);
	}
	
	public VideoFocusIds getById(String objectId) {
		return mBeanDao.get(objectId);
	}
	
	  /**
	   * Only sets focusStatus on the given objects in memory. Nothing is written to the table
	   * here.
	   */
	  public void updateFocusState(List<VideoFocusIds> list,int focusState){
		  for (VideoFocusIds videoFocusIds : list) {
			  videoFocusIds.setFocusStatus(focusState);
		}
	    }

	public List<VideoFocusIds> queryByUserId(int userId) {
		String sql = "select * from t_ichat_videoFocusIds where userId = "
				+ userId;
		return mBeanDao.queryList(sql, null);
	}

	public void modifyCircleIds(VideoFocusIds videoIds) {           
		mBeanDao.update(videoIds);
	}

	public long getMaxAudiTime() {
		String sql = "select max(updateTime) from t_ichat_videoFocusIds";
		return mBeanDao.getMaxSubmitTime(sql, null);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
