/*
 * Data-access helper for the im_articleIds table, where each row is a CircleArticleIds. One shared
 * instance is built on the first getManager call, and destory closes and releases it. Filtered
 * queries pass a column-to-value map to the inherited mBeanDao, and the counts run SQL directly
 * against the same table.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleIdDBManager extends BaseDBManager<CircleArticleIds> {
	
	static ArticleIdDBManager manager;
	
	private ArticleIdDBManager(){
		super(CircleArticleIds.class);
	}
	public static ArticleIdDBManager getManager(){
		if(manager == null){
			manager = new ArticleIdDBManager();
		}
		return manager;
	}
	
	public void save(CircleArticleIds userInfo){
		mBeanDao.insert(userInfo);
	}
	public List<CircleArticleIds> queryList(){
		return mBeanDao.queryList();
	}
	
	/**
	 * The filter map holds only strings, so showFlag is turned into its decimal text; for example,
	 * 1 becomes "1" and is matched against isShowFlag alongside rangeId.
	 */
	public List<CircleArticleIds> queryList(String rangeId , int showFlag){
		 Map<String, String> map = new HashMap<String, String>();
		 map.put("rangeId", rangeId);
		 map.put("isShowFlag", showFlag+"");
		return mBeanDao.queryList(map, null, null);
	}
	
	public List<CircleArticleIds> queryListByPage(String rangeId){
		 Map<String, String> map = new HashMap<String, String>();
		 map.put("rangeId", rangeId);
		return mBeanDao.queryList(map, null, null);
	}
	
	public void modifyCircleIds(CircleArticleIds articleIds){
	      mBeanDao.update(articleIds);
	}
	
	public CircleArticleIds getById(String objectId){
		return mBeanDao.get(objectId);
	}
	public void deleteById(String objectId){
		mBeanDao.delete(objectId);
	}
	/**
	 * rangeId is an int, so it is written straight into the SQL text and no bind arguments are
	 * passed.
	 */
	public int CountList(int rangeId){
		String sql = "select count(objectId) from im_articleIds"
				+" where rangeId = "+ rangeId ;
		return mBeanDao.count(sql, null);
	}
	
	/**
	 * Counts rows whose isShowFlag is 1, with "1" bound through the ? placeholder.
	 */
	public int CountIsShowed(String[] types){
		String sql = "select count(objectId) from im_articleIds"
				+" where isShowFlag = ?" ;
		return mBeanDao.count(sql, new String[]{"1"});
	}
	
	public int CountNoShowed(String[] types){
		String sql = "select count(objectId) from im_articleIds"
				+" where isShowFlag = ?" ;
		return mBeanDao.count(sql, new String[]{"0"});
	}
	
	/**
	 * list must not be null; each element is inserted on its own through save, in list order.
	 */
	public void save(List<CircleArticleIds> list){
		if(list.size() > 0){
			for (CircleArticleIds userInfo : list) {
				save(userInfo);
			}
		}
	}
	
	
	/**
	 * Closing and then clearing the shared field makes a later getManager call build a fresh
	 * instance instead of returning the closed one.
	 */
	public static void destory(){
		if(manager != null){
			manager.close();
			manager = null;
		}
	}

}
