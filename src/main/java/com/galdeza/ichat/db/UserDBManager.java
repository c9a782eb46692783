/*
 * Singleton over the fixed ichat.db that holds the logged-in user's row. getCurrentUser, insert
 * and clear pass the user id to setCurrentUserId, which makes the per-user managers change
 * databases. The modify methods do not.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.User;

import java.util.List;

/**
 * 当前登录用户（ichat.db 的 t_ichat_user 表，只存一行）。
 * 按用户分库的管理器都用这个用户的库。
 */
public class UserDBManager extends BaseDBManager<User> {
	private static UserDBManager manager;

	private UserDBManager() {
		super(User.class);
	}

	public static UserDBManager getManager() {
		synchronized (UserDBManager.class) {
			if (manager == null) {
				// It is built under this class's lock, and building it takes the
				// BaseDBManager.class lock in open().
				manager = new UserDBManager();
			}
			return manager;
		}
	}

	/**
	 * 当前用户，没有登录时为 null
	 */
	public User getCurrentUser() {
		List<User> list = mBeanDao.queryList();
		User user = list.isEmpty() ? null : list.get(0);
		// Reading also brings the cached id in line with the table; an empty table resets it to
		// null.
		setCurrentUserId(user == null ? null : user.keyId);
		return user;
	}

	/**
	 * 保存登录的用户，替换原来的用户
	 */
	public void insert(User user) {
		// Truncating first keeps at most one user row.
		mBeanDao.truncate();
		mBeanDao.insert(user);
		setCurrentUserId(user.keyId);
	}

	/**
	 * 用 user 中不为 null 的资料更新当前用户（按 keyId）
	 */
	public void modifyProfile(User user) {
		mBeanDao.updateNotNull(user);
	}

	/**
	 * 用 user 中不为 null 的位置、账户等数据更新当前用户（按 keyId）
	 */
	public void modifyLocation(User user) {
		mBeanDao.updateNotNull(user);
	}

	public void modifyPassword(User user) {
		// Only the password column changes, in the row whose keyId matches.
		mBeanDao.execute("UPDATE t_ichat_user SET password = ? WHERE keyId = ?", new Object[] { user.getPassword(), user.keyId });
	}

	/**
	 * 退出登录：删除当前用户
	 */
	public void clear() {
		mBeanDao.truncate();
		setCurrentUserId(null);
	}

	@Override
	public String getDatabaseName() {
		// Returning a fixed name keeps this manager on ichat.db through user changes.
		return "ichat.db";
	}
}
