/*
 * Wraps a DAO for FaceAdver records in ichat.db as a lazily created singleton. It saves a list by
 * inserting each item in turn, returns all stored rows, and reports the largest updateTime stored.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.db.BaseDBManager;
import com.galdeza.ichat.ui.contact.newgroup.FaceAdver;

import java.util.List;

public class FaceAdverDBManager extends BaseDBManager<FaceAdver> {
	static FaceAdverDBManager manager;

	private FaceAdverDBManager() {
		super(FaceAdver.class);
	}

	/**
	 * Builds the manager on the first call and returns the same instance afterwards.
	 */
	public static FaceAdverDBManager getManager() {
		if (manager == null) {
			manager = new FaceAdverDBManager();
		}
		return manager;
	}
    
	/**
     * 保存FaceAdver
     * 
     * @param list
     */
	public void saveFaceAdver(List<FaceAdver> list){
		// Each element goes through saveFace, so each one is a separate insert.
		for(FaceAdver faceAdver:list){
			saveFace(faceAdver);
		}
	}
	public void saveFace(FaceAdver faceAdver) {
		mBeanDao.insert(faceAdver);
	}
    
	public List<FaceAdver> queryList(){
		return mBeanDao.queryList();
	}
	 public long getMaxUpdateTime() {
         // Returns the largest updateTime found in t_ichat_faceAdver.
         String sql = "select max(updateTime) from t_ichat_faceAdver";
                 return mBeanDao.getMaxSubmitTime(sql, null);
         }
	@Override
	public String getDatabaseName() {
		return "ichat.db";
	}

}
