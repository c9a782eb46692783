/*
 * Keeps general key/value settings in the T_ICHAT_CONFIG table of ichat.db. Settings are read all
 * at once into a map or one key at a time, and saveConfig writes a value by trying an insert and
 * falling back to an update.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.Config;

import java.util.HashMap;
import java.util.List;

/**
 * 普通配置项<br>
 */
public class SysConfigDBManager extends BaseDBManager<Config> {
	static SysConfigDBManager manager;

	private SysConfigDBManager() {
		super(Config.class);
	}

	public static SysConfigDBManager getManager() {
		if (manager == null) {
			manager = new SysConfigDBManager();
		}
		return manager;
	}

	public HashMap<String, String> queryConfigs() {
		// Each row's key becomes a map key; if two rows shared a key, the later one read would
		// win.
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
		// When insert reports a negative result, the row is assumed to exist already and its value
		// is overwritten with an UPDATE on the same key.
		if (0 > mBeanDao.insert(config)) {
			mBeanDao.execute("UPDATE T_ICHAT_CONFIG SET value = ? where key = ?",
					new String[] { config.value, config.key });
		}
	}

	public String queryValue(String key) {
		// The key is the primary key. A missing key gives null, just as a stored null value does.
		Config config = mBeanDao.get(key);
		return config == null ? null : config.value;
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}

	@Override
	public String getDatabaseName() {
		return "ichat.db";
	}
}
