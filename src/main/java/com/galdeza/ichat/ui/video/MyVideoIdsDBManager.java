/*
 * Singleton access to the local table of video id records, filtered by type. It stores, reads,
 * updates and deletes records through the inherited DAO.
 */
package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地视频数据的索引
 * 
 * */
public class MyVideoIdsDBManager extends BaseDBManager<MyVideoIds> {

	/**
	 * Created lazily by getManager and cleared by destory.
	 */
	static MyVideoIdsDBManager manager;

	private MyVideoIdsDBManager() {
		super(MyVideoIds.class);
	}

	/**
	 * Not synchronized; the first caller creates the instance.
	 */
	public static MyVideoIdsDBManager getManager() {
		if (manager == null) {
			manager = new MyVideoIdsDBManager();
		}
		return manager;
	}

	/**
	 * 保存视频id记录
	 * 
	 * @param userInfo
	 */
	public void save(MyVideoIds userInfo) {
		mBeanDao.insert(userInfo);
	}

	/**
	 * 通过id获得视频id记录
	 * */
	public MyVideoIds getById(String objectId) {
		return mBeanDao.get(objectId);
	}

	/**
	 * 按类型获取视频id记录
	 * */
	public List<MyVideoIds> queryListByPage(String rangeId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", rangeId);
		// Filters on type only; the two nulls are passed to queryList unchanged.
		return mBeanDao.queryList(map, null, null);
	}

	/**
	 * 更新视频id记录
	 * */
	public void modifyCircleIds(MyVideoIds articleIds) {
		mBeanDao.update(articleIds);
	}

	/**
	 * 通过id删除视频id记录
	 * */
	public void deleteById(String objectId) {
		mBeanDao.delete(objectId);
	}

	/**
	 * An empty list saves nothing; each record is inserted one by one.
	 */
	public void save(List<MyVideoIds> list) {
		if (list.size() > 0) {
			for (MyVideoIds userInfo : list) {
				save(userInfo);
			}
		} else {
			return;
		}
	}

	/**
	 * Closes the manager, then drops it so the next getManager builds a new one.
	 */
	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}

}
