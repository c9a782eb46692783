/*
 * Gives one shared data-access object for circle tag rows, created lazily on first use, with reads
 * and writes going through the inherited mBeanDao. save(list) truncates the table before
 * inserting, so the stored rows mirror the given list.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.List;

public class CircleTagsDBManager extends BaseDBManager<CircleTags> {

	/**
	 * volatile lets the double-checked lazy init in getManager publish a fully built instance to
	 * other threads.
	 */
	volatile static CircleTagsDBManager manager;

	private CircleTagsDBManager() {
		super(CircleTags.class);
	}

	public static CircleTagsDBManager getManager() {
		if (manager == null) {
			synchronized (CircleTags.class) {
				if (manager == null) {
					manager = new CircleTagsDBManager();
				}
			}
		}
		return manager;
	}

	/**
	 * 返回圈子标签列表
	 */
	public List<CircleTags> queryList() {
		return mBeanDao.queryList(null);
	}

	/**
	 * 清空后保存标签数据
	 * 
	 * @param list
	 */
	public void save(List<CircleTags> list) {
		clear();
		// An empty list still leaves the table empty, because clear() has already run.
		if (list.size() > 0) {
			for (CircleTags userInfo : list) {
				save(userInfo);
			}
		}
	}

	/**
	 * 删除指定标签
	 * 
	 * @param keyId
	 */
	public void deleteTag(int keyId) {
		mBeanDao.delete(keyId);
	}

	/**
	 * 修改指定数据
	 * 
	 * @param keyId
	 * @param ids
	 * @param name
	 */
	public void updateCircleTag(int keyId, String ids, String name) {
		// Parameters bind in the order ids, tag, keyId to match the placeholders.
		String sql = "update im_circletags set ids=?,tag=? where keyId=?";
		mBeanDao.execute(sql, new Object[] { ids, name, keyId });
	}

	/**
	 * 根据Id返回Tag
	 * 
	 * @param keyId
	 */
	public CircleTags queryById(int keyId) {
		return mBeanDao.get(keyId);
	}

	/**
	 * 修改数据
	 * 
	 * @param circleTags
	 */
	public void modifyCircleTag(CircleTags circleTags) {
		mBeanDao.update(circleTags);
	}

	public void save(CircleTags userInfo) {
		mBeanDao.insert(userInfo);
	}

	public void clear() {
		mBeanDao.truncate();
	}

}
