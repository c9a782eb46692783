/*
 * Keeps records of locally recorded videos in table t_galdeza_local_video. It supports insert,
 * lookup and delete by id, an upload status flag and a list of recent recordings. getManager
 * creates one shared instance on its first call, while holding the class lock.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.LocalVideo;

import java.util.List;

/**
 * 本地视频管理器。
 *
 */
public class LocalVideoDBManager extends BaseDBManager<LocalVideo> {

	private static LocalVideoDBManager manager;
	
	public LocalVideoDBManager() {
		super(LocalVideo.class);
	}
	
	public static synchronized LocalVideoDBManager getManager() {
		if(manager == null) {
			synchronized (LocalVideoDBManager.class) {
				if(manager == null) {
					manager = new LocalVideoDBManager();
				}
			}
		}
		return manager;
	}
	
	public void insert(LocalVideo localVideo) {
		this.mBeanDao.insert(localVideo);
	}
	
	public List<LocalVideo> queryRecentVideo() {
		// Two weeks is 1,209,600,000 ms, which fits in int arithmetic before it is subtracted from
		// the long time. Rows at or after this cutoff come back newest first.
		long minTimeMills = System.currentTimeMillis() - 60 * 60 * 24 * 14 * 1000; //查询两周内的录制视频
		String sql = "select * from " + "t_galdeza_local_video" + " where " + "createTime" + " >= " +minTimeMills + " order by " + "createTime" + " desc";
		return this.mBeanDao.queryList(sql, null);
	}
	
	public LocalVideo queryById(String id) {
		return this.mBeanDao.get(id);
	}
	
	public void delete(String id) {
		this.mBeanDao.delete(id);
	}
	
	public void updateStatus(String id, boolean isUpload) {
		StringBuffer sb = new StringBuffer();
		// The flag is written into the SQL as 1 when uploaded and 0 otherwise; only the id is
		// bound as a parameter.
		sb.append("update ").append("t_galdeza_local_video").append(" set ")
		  .append("status").append(" = ").append(isUpload ? 1 : 0)
		  .append(" where ").append("id").append(" = ?");
		this.mBeanDao.execute(sb.toString(), new String[]{id});
	}
	
	public List<LocalVideo> queryAll() {
		return this.mBeanDao.queryList();
	}

	@Override
	public String getDatabaseName() {
		return "ichat.db";
	}
}
