/*
 * Keeps one shared database manager for MyVideoInfo rows, created lazily by getManager and closed
 * and cleared by destory, and wraps the inherited mBeanDao with typed insert, update and query
 * calls. Each write method sets the row's type before saving, and the list query filters by that
 * type and sorts newest updateTime first.
 */
package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVideoInfoDBManager extends BaseDBManager<MyVideoInfo>{

	/**
	 * Shared instance; null until the first getManager call and again after destory.
	 */
	static  MyVideoInfoDBManager manager;
	private MyVideoInfoDBManager(){
		super(MyVideoInfo.class);
	}
	public static MyVideoInfoDBManager getManager(){
		if(manager == null){
			manager = new MyVideoInfoDBManager();
		}
		return manager;
	}
	
	/**
	 * Sets type on every element before inserting it, so the objects in the caller's list are
	 * changed in place.
	 */
	public void insert(List<MyVideoInfo> list,int type){
		for (MyVideoInfo obj : list) {
			obj.setType(type);
			mBeanDao.insert(obj);
		}
	}
	
	public MyVideoInfo queryById(String id){
		return mBeanDao.get(id);
	}
	
	public void deleteById(String id){
		mBeanDao.delete(id);
	}
	
	public void updateVideoInfo(MyVideoInfo videoInfo,int type){
		videoInfo.setType(type);
		mBeanDao.update(videoInfo);
	}
	
	/**
	 * The row to update is chosen by the _id column equal to friendCircleId rather than by any key
	 * read from info; the same holds for the two update methods below.
	 */
	public void updateIsPraise(MyVideoInfo info,String friendCircleId,String isPraised,int praiseCount,int type){
		info.setIsPraised(isPraised);
		info.setPraiseCount(praiseCount);
		info.setType(type);
		Map<String,String> map = new HashMap<String, String>();
		map.put("_id", friendCircleId);
		mBeanDao.update(info, map);
	}
	
	public void updateIsPlay(MyVideoInfo info,String friendCircleId,String isPlayed,int type){
		info.setIsPlayed(isPlayed);
		info.setType(type);
		Map<String,String> map = new HashMap<String, String>();
		map.put("_id", friendCircleId);
		mBeanDao.update(info, map);
	}
	
	public void updateCommentCount(MyVideoInfo info,String friendCircleId,int commentCount,int type){
		info.setCommentCount(commentCount);
		info.setType(type);
		Map<String,String> map = new HashMap<String, String>();
		map.put("_id", friendCircleId);
		mBeanDao.update(info, map);
	}
	
	/**
	 * start and end go into a SQL LIMIT offset,count clause, so (0, 20, 0) returns at most 20 rows
	 * of type 0, newest updateTime first.
	 */
	public List<MyVideoInfo> queryListByPage(int start, int end,int type){
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type+"");
		String limit = String.format("LIMIT %s,%s", start,end);
		return mBeanDao.queryList(map, "updateTime desc", limit);
	}

	/**
	 * type is passed as a bound parameter; what comes back when no row of that type exists depends
	 * on getMaxSubmitTime.
	 */
	public long getMaxUpdateTime(String type) {
		String sql = "select max(updateTime) from t_ichat_myVideoInfo where type=?";
		return mBeanDao.getMaxSubmitTime(sql, new String[]{type});
	}
	
	/**
	 * ids is placed inside the IN clause as given, so it must already be a comma-separated list of
	 * quoted ids, like moreIds in the fragment's load-more path.
	 */
	public List<MyVideoInfo> queryByIds(String ids) {
		String sql = "select * from t_ichat_myVideoInfo where _id in ("+ids+") order by updateTime desc";
		return mBeanDao.queryListByIds(sql, null);
	}
	
	/**
	 * Closes the manager and clears the field so the next getManager call builds a fresh one.
	 */
	public static void destory(){
		if(manager != null){
			manager.close();
			manager = null;
		}
	}

}
