/*
 * Stores sign tasks behind a lazily created shared manager. Rows are replaced one by one by keyId,
 * read back in full or by keyId, and the newest updateTime is read so a caller can tell how recent
 * the local copy is.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.SignTaskBean;

import java.util.HashMap;
import java.util.List;

public class SignTaskDBManager extends BaseDBManager<SignTaskBean> {
	private static SignTaskDBManager manager;
	/**
	 * The constructor is public, so callers can create instances apart from the one held in
	 * manager.
	 */
	public SignTaskDBManager() {
		super(SignTaskBean.class);
	}
	public static SignTaskDBManager getManager() {
		if(manager==null){
			manager = new SignTaskDBManager();
		}
		return manager;
	}
	/**
	 * Matches on the keyId column through a where map rather than a primary-key get.
	 */
	public SignTaskBean querybyId(String keyId){
		HashMap<String, String> where = new HashMap<String, String>();
		where.put("keyId", keyId);
		return mBeanDao.getbywhere(where);
	}
	public List<SignTaskBean> queryList(){
		return mBeanDao.queryList();
	}
	public void insert(List<SignTaskBean> list) {
		// Deleting each keyId before inserting it turns the insert into a replace, so a task
		// already stored is overwritten rather than duplicated.
		for(SignTaskBean u:list){
			mBeanDao.delete((u.getKeyId()));
			mBeanDao.insert(u);
		}
	}
	
	public long queryMaxTime() {
		long maxSubmitTime = 0;
		// When getDatabaseName() gives null, no query runs and 0 is returned.
		if (getDatabaseName() != null) {
			String sql = "select max(updateTime) from t_ichat_signtaskbean";
			maxSubmitTime = mBeanDao.getMaxSubmitTime(sql, null);
		}
		return maxSubmitTime;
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
