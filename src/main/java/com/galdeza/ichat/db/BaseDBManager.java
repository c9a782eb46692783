/*
 * Shares SQLite connections among managers by database name, with counts held in static maps under
 * the BaseDBManager.class lock. It also caches the current user id for each application instance.
 * A manager acquires its connection when built, and its DAO's beforeUse hook runs follow() before
 * each use. A user change or an application change raises userGeneration. A manager whose
 * generation lags reopens only if its database name has changed.
 */
package com.galdeza.ichat.db;

import android.app.ActivityThread;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.galdeza.ichat.sqlite.BeanDao;

import java.util.HashMap;

/**
 * 数据库管理器的基类：按实体类建表，通过 mBeanDao 读写。
 * 默认的库属于当前登录用户（ichat_用户ID.db，没有用户时是内存库），
 * 当前用户变了，下次读写时换到新用户的库；子类可以用 getDatabaseName() 指定共用的库（ichat.db、area.db）。
 * 同名的库由各管理器共用一个连接，最后一个关闭时才真正关闭。
 */
public class BaseDBManager<T> {

	/**
	 * The key is the database name, or ":memory:" when the name is null.
	 */
	private static final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	/**
	 * The number of holders for each key; when it falls to zero the entry is removed and the
	 * connection closed.
	 */
	private static final HashMap<String, Integer> openCounts = new HashMap<String, Integer>();
	/** 打开上面这些库的应用 */
	private static Context context;
	/** 当前用户每变一次加一 */
	private static int userGeneration;
	/** 当前用户的 keyId，及它是在哪个应用里读出的 */
	private static String currentUserId;
	private static Context userIdFor;

	protected BeanDao<T> mBeanDao;
	protected SQLiteDatabase mSQLiteDatabase;

	private String openedName;
	private boolean opened;
	private Context openedWith;
	/**
	 * The userGeneration seen at the last open or check; follow() compares it with the current
	 * value.
	 */
	private int generation;

	protected BaseDBManager(Class<T> clazz) {
		// Every DAO use first runs follow(), so the connection matches the current user and
		// application.
		mBeanDao = new BeanDao<T>(clazz, null) {
			@Override
			protected void beforeUse() {
				follow();
			}
		};
		open();
	}

	/**
	 * 库名；默认是当前用户的库，没有用户时为 null（内存库）
	 */
	public String getDatabaseName() {
		String userId = currentUserId();
		return userId == null ? null : "ichat_" + userId + ".db";
	}

	/**
	 * 当前用户的 keyId：ichat.db 的 t_ichat_user 表（UserDBManager）里的那一行，没有时为 null
	 */
	static String currentUserId() {
		Context host = host();
		synchronized (BaseDBManager.class) {
			return currentUserId(appContext(host));
		}
	}

	private static String currentUserId(Context app) {
		// The id is read from the table only when the application instance differs. The brief
		// acquire and release of ichat.db closes that connection again if nobody else holds it.
		if (userIdFor != app) {
			userIdFor = app;
			currentUserId = null;
			SQLiteDatabase db = acquire(app, "ichat.db");
			try {
				Cursor cursor = db.rawQuery("SELECT keyId FROM t_ichat_user LIMIT 1", null);
				try {
					if (cursor.moveToFirst()) {
						currentUserId = cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			} catch (SQLiteException e) {
				// 还没有用户表，即没有用户
			} finally {
				release("ichat.db");
			}
		}
		return currentUserId;
	}

	/**
	 * UserDBManager 存入、读出或清除当前用户时调用；用户变了，各管理器下次读写时换库
	 */
	static void setCurrentUserId(String userId) {
		Context host = host();
		synchronized (BaseDBManager.class) {
			Context app = appContext(host);
			// The generation moves only on a real change, so setting the same id twice leaves
			// managers alone.
			if (userIdFor != app || !TextUtils.equals(userId, currentUserId)) {
				userIdFor = app;
				currentUserId = userId;
				userGeneration++;
			}
		}
	}

	public void close() {
		synchronized (BaseDBManager.class) {
			if (opened) {
				opened = false;
				// A connection opened under an older application is no longer in the maps;
				// releasing it by name would lower the count of the new application's connection.
				if (openedWith == context) {
					release(openedName);
				}
			}
		}
	}

	/**
	 * 取得名为 name 的库的共用连接（null 为内存库），用完 release
	 */
	private static SQLiteDatabase acquire(Context app, String name) {
		String key = key(name);
		SQLiteDatabase db = databases.get(key);
		if (db == null) {
			// A null name opens an in-memory database through SQLiteDatabase.create(null).
			db = name == null ? SQLiteDatabase.create(null) : app.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
			databases.put(key, db);
			openCounts.put(key, 0);
		}
		// The first acquire leaves the count at 1, and each later one adds 1.
		openCounts.put(key, openCounts.get(key) + 1);
		return db;
	}

	private static void release(String name) {
		String key = key(name);
		Integer n = openCounts.get(key);
		if (n != null) {
			if (n > 1) {
				openCounts.put(key, n - 1);
			} else {
				openCounts.remove(key);
				// The last holder removes and closes the connection; releasing a name that is not
				// in the maps does nothing.
				databases.remove(key).close();
			}
		}
	}

	/**
	 * 宿主的应用。宿主持着它自己的锁创建应用，应用的 onCreate 又要 BaseDBManager.class（UserDBManager）；
	 * 所以只在取这把锁之前问宿主，持锁时用已记下的 context，两把锁就不会按相反的顺序去取
	 */
	private static Context host() {
		return Thread.holdsLock(BaseDBManager.class) ? context : ActivityThread.currentApplication();
	}

	/**
	 * 持 BaseDBManager.class 时调用：app 是锁外取得的应用；换了应用实例（新的进程）时，以前打开的库都不再共用
	 */
	private static Context appContext(Context app) {
		// 换了应用：以前的连接留给还拿着它们的旧管理器，不在这里关
		if (app != context) {
			context = app;
			databases.clear();
			openCounts.clear();
			userGeneration++;
		}
		return app;
	}

	private void open() {
		Context host = host();
		synchronized (BaseDBManager.class) {
			Context app = appContext(host);
			// The generation is recorded before the name is read, so a user change after this
			// point is caught by follow().
			generation = userGeneration;
			String name = getDatabaseName();
			SQLiteDatabase db = acquire(app, name);
			openedName = name;
			openedWith = app;
			opened = true;
			mSQLiteDatabase = db;
			mBeanDao.db = db;
			// Tables are created on every open, so a new user's database gets them the first time
			// it is used.
			mBeanDao.createTable();
		}
	}

	/**
	 * 读写前：关闭后再用、换了用户或换了应用时，重新打开对应的库
	 */
	private void follow() {
		Context host = host();
		synchronized (BaseDBManager.class) {
			Context app = appContext(host);
			// Still open in the same application with no user change: nothing to do.
			if (opened && openedWith == app && generation == userGeneration) {
				return;
			}
			// The user changed but this manager's name did not, as with a fixed "ichat.db", so the
			// connection stays and only the generation catches up.
			if (opened && openedWith == app && TextUtils.equals(getDatabaseName(), openedName)) {
				generation = userGeneration;
				return;
			}
			// For example, on a switch from user A to user B, "ichat_A.db" is released and
			// "ichat_B.db" acquired.
			close();
			open();
		}
	}

	private static String key(String name) {
		return name == null ? ":memory:" : name;
	}
}
