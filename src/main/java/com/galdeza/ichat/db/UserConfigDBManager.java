/*
 * Keeps per-user key/value settings in T_ICHAT_CONFIG. It does not override getDatabaseName, so
 * the base class picks the database file. Values are read as a map or by key, saved by insert with
 * an update fallback, and clearConfig wipes them all.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.Config;

import java.util.HashMap;
import java.util.List;

/**
 * 用户配置项<br>
 * 
 */
public class UserConfigDBManager extends BaseDBManager<Config> {
	static UserConfigDBManager manager;

	private UserConfigDBManager() {
		super(Config.class);
	}

	public static UserConfigDBManager getManager() {
		if (manager == null) {
			manager = new UserConfigDBManager();
		}
		return manager;
	}

	public HashMap<String, String> queryConfigs() {
		// Builds a key-to-value map from all rows; duplicate keys keep the last value read.
		List<Config> list = mBeanDao.queryList("SELECT * FROM T_ICHAT_CONFIG",
				null);
		HashMap<String, String> map = new HashMap<String, String>();
		for (Config c : list) {
			map.put(c.key, c.value);
		}
		return map;
	}

	public void saveConfig(String key, String value) {
		Config config = new Config();
		config.key = key;
		config.value = value;
		// A negative insert result triggers an UPDATE on the existing key, so saving an existing
		// setting overwrites its value.
		if (0 > mBeanDao.insert(config)) {
			mBeanDao.execute("UPDATE T_ICHAT_CONFIG SET value = ? where key = ?",
					new String[] { config.value, config.key });
		}
	}

	public void clearConfig() {
		// Truncates the whole table, removing every setting at once.
		mBeanDao.truncate();
	}

	public String queryValue(String key) {
		Config config = mBeanDao.get(key);
		return config == null ? null : config.value;
	}
	
	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
