/*
 * Reads and updates circle notices stored in im_ncirclenotice through one shared instance. Status
 * 0 marks a notice unread and 1 read. The read and unread queries return the TYPE_801 to TYPE_803
 * notices newest first. countNotice and getMaxCreatime work on unread rows of the given types, and
 * batchReadNotice marks every row of the given types as read.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.text.TextUtils;

import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.db.BaseDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleNoticeDBManager extends BaseDBManager<CircleNotice> {
	
	static CircleNoticeDBManager manager;

	/**获取数据库管理实例*/
	public static synchronized CircleNoticeDBManager getManager(){
		// Lazily created, and synchronized so concurrent first calls share one instance; after
		// destory, the next call builds a new one.
		if(manager == null){
			manager = new CircleNoticeDBManager();
		}
		return manager;
	}
	
	private CircleNoticeDBManager(){
		super(CircleNotice.class);
	}
	
	/**保存消息*/
	public void saveMessage(CircleNotice msg){
		mBeanDao.insert(msg);
	}
	
	/**查询未读通知*/
	public List<CircleNotice> queryCircleNotice(){
		String sql = "SELECT * FROM im_ncirclenotice where  (msgType = ? or  msgType = ? or msgType = ?) and status = ?  order by createTime desc";
		String params[] = new String[]{CIMConstant.MsgOperType.TYPE_801,CIMConstant.MsgOperType.TYPE_802, CIMConstant.MsgOperType.TYPE_803, "0"};
		return mBeanDao.queryList(sql, params);
	}
	/**按createTime查询一条消息*/
	public CircleNotice queryByMaxCreatime(String createTime) {
		// Matches createTime exactly and returns the single row that getbywhere gives for it.
		Map<String,String> where = new HashMap<String, String>();
		where.put("createTime", createTime);
		return mBeanDao.getbywhere(where);
	}
	/**查询已读消息*/
	public List<CircleNotice> queryAlReadNotice(){
		String sql = "SELECT * FROM im_ncirclenotice where  (msgType = ? or  msgType = ? or msgType = ?) and status = ?  order by createTime desc";
		String params[] = new String[]{CIMConstant.MsgOperType.TYPE_801,CIMConstant.MsgOperType.TYPE_802, CIMConstant.MsgOperType.TYPE_803, "1"};
		return mBeanDao.queryList(sql, params);
	}
	/**统计某一类未读通知数*/
	public int countNotice(String[] types){
		// The types are joined into the IN list as given, so each must already be valid SQL text;
		// only the status is bound as a parameter.
		String sql = "SELECT count(keyId)  FROM im_ncirclenotice where msgType in(" + TextUtils.join(",", types ) + ") and status =? ";
		return mBeanDao.count(sql, new String[]{"0"});
	}

	/**取未读通知的最新createTime*/
	public long getMaxCreatime(String [] msgType) {
		String sql = "select max(createTime) from im_ncirclenotice where msgType in (" + TextUtils.join(",", msgType ) + ") and status = ?";
		return mBeanDao.getMaxSubmitTime(sql, new String[]{"0"});
	}
	/**批量标记通知已读*/
	public void batchReadNotice(String[] types){
		// Sets status 1 on every row of these types, whether it was read or not.
		String sql = "update im_ncirclenotice set status = ? where msgType in(" + TextUtils.join(",", types ) + ") ";
		mBeanDao.execute(sql, new String[]{"1"});
	}
	
	/**销毁实例*/
	public static void destory(){
		// Closes the instance and clears the reference, so getManager creates a fresh one
		// afterwards.
		if(manager != null){
			manager.close();
			manager = null;
		}
	}

}
