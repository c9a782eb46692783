/*
 * Vibrates for new messages through a lazily created singleton. It reads shock_switch from the
 * user config, so only "0" suppresses vibration, and a read failure counts as on.
 */
package com.galdeza.ichat.app;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Vibrator;

import com.galdeza.ichat.db.UserConfigDBManager;

/**
 * 新消息振动。playDefault：用户关了振动（shock_switch 为 "0"）时不振；forcePlayDefault：不管设置（设置页试振）
 */
public class GlobalVibratePlayer {

	/**
	 * Android vibrate pattern: wait 0 ms, vibrate 200, pause 100, vibrate 200; repeat index -1
	 * plays it once.
	 */
	private static final long[] PATTERN = { 0, 200, 100, 200 };

	private static GlobalVibratePlayer player;

	/**
	 * 应用的 Context
	 */
	private static Context context() {
		return ActivityThread.currentApplication();
	}

	public static synchronized GlobalVibratePlayer getPlayer() {
		if (player == null) {
			player = new GlobalVibratePlayer();
		}
		return player;
	}

	public void playDefault() {
		String on;
		try {
			on = UserConfigDBManager.getManager().queryValue("shock_switch");
		} catch (RuntimeException e) {
			on = null;
		}
		if (!"0".equals(on)) {
			forcePlayDefault();
		}
	}

	public void forcePlayDefault() {
		Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(PATTERN, -1);
		}
	}
}
