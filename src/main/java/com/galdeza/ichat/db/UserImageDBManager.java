/*
 * Manages the user's photo album, whose display order is kept in a text column called showOrder.
 * Before reading or bulk-saving, the methods check whether the table's stored schema mentions
 * showOrder and add the column if it does not. updateImage moves one photo to the front by
 * shifting every other order up by one and rewriting the table.
 */
package com.galdeza.ichat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdeza.ichat.bean.UserImage;
import com.galdeza.ichat.commen.utils.F;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户相册
 * 
 */
public class UserImageDBManager extends BaseDBManager<UserImage> {
	static UserImageDBManager manager;

	private UserImageDBManager() {
		super(UserImage.class);
	}

	public static UserImageDBManager getManager() {
		if (manager == null) {
			manager = new UserImageDBManager();
		}
		return manager;
	}

	public void save(UserImage userImage) {
		mBeanDao.insert(userImage);
	}
	/**
	 * 更新相册 
	 * @param keyid
	 */
	public void updateImage(String keyid){
		// The list comes from queryList, which also adds the showOrder column if it is missing.
		List<UserImage> s=queryList();
		List<UserImage> ns=new ArrayList<UserImage>();  
		for(UserImage u:s){
			if(u.getShowOrder()!=null){
				// Integer.parseInt throws NumberFormatException on a non-numeric order. Orders
				// "1","2","3" become "2","3","4".
				int c=Integer.parseInt(u.getShowOrder())+1;
				u.setShowOrder(c+"");
			}
			ns.add(u);
		}
		// save(ns) truncates the table again before re-inserting the shifted rows.
		clear();
		save(ns);
		String sql = "update t_ichat_my_photo set showOrder=? where keyId=?";
		// The chosen photo is then set to "1", ahead of all the shifted rows.
		mBeanDao.execute(sql, new String[] {"1",keyid});
	}
	public List<UserImage> queryList() {
		List<UserImage> list;
		// If the column was just added, every row's showOrder is empty, so the rows are read
		// without ordering.
		if (!checkColumnExists2(mSQLiteDatabase, "t_ichat_my_photo", "showOrder")) {
			mSQLiteDatabase.execSQL("ALTER TABLE t_ichat_my_photo ADD COLUMN showOrder text");
			list = mBeanDao.queryList(null, null, null);
		} else {
			list = mBeanDao.queryList(null, "showOrder"+" ASC", null);
		}
		return list;
	}
	public List<UserImage> queryTopFourList() {
		List<UserImage> list;
		if (!checkColumnExists2(mSQLiteDatabase, "t_ichat_my_photo", "showOrder")) {
			mSQLiteDatabase.execSQL("ALTER TABLE t_ichat_my_photo ADD COLUMN showOrder text");
			// The limit text is passed through as given, capping the result at four rows from
			// offset 0.
			list = mBeanDao.queryList(null, null, " limit 0,4");
		} else {
			list = mBeanDao.queryList(null, "showOrder"+" ASC", " limit 0,4");
		}
		return list;
	}
	
	public void save(List<UserImage> list) {
		// Adding the column first ensures the rows' showOrder values can be stored.
		if (!checkColumnExists2(mSQLiteDatabase, "t_ichat_my_photo", "showOrder")) {
			mSQLiteDatabase.execSQL("ALTER TABLE t_ichat_my_photo ADD COLUMN showOrder text");
		}
		// Clearing first makes the table mirror the given list exactly.
		clear();
		for (UserImage article : list) {
			save(article);
		}
	}

	
	public void delete(String keyId) {
		mBeanDao.delete(keyId);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
	public void clear() {
		mBeanDao.truncate();
	}
	
	/**
	 * 检查字段是否存在
	 * 
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	public boolean checkColumnExists2(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// The check matches sqlite_master rows whose name equals tableName and whose CREATE
			// text contains columnName anywhere, so any column name containing that text also
			// counts as present.
			cursor = db.rawQuery(
					"select * from sqlite_master where name = ? and sql like ?",
					new String[] { tableName, "%" + columnName + "%" });
			if (cursor != null && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			// A failing query is logged and the method returns false.
			F.e("checkColumnExists2..." + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
}
