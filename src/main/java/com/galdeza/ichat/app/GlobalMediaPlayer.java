/*
 * Plays short raw sounds through one process-wide instance that tracks a single current
 * MediaPlayer. playForce releases that player before starting the next. The completion callback
 * clears current only if it still refers to the finished player, so an older completion cannot
 * drop a newer one. Players from startAlways and the system ringtone are not tracked, so playForce
 * never stops them.
 */
package com.galdeza.ichat.app;

import android.app.ActivityThread;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.galdeza.ichat.R;
import com.galdeza.ichat.db.UserConfigDBManager;

/**
 * 应用内的提示音（res/raw）。
 * <p>
 * start：用户在声音设置里关了声音（sound_switch 为 "0"）时不响；playForce：不管设置，先停掉正在响的再放（设置页试听）；
 * startAlways：不管设置、也不打断正在响的，另开一个播放器；playMessageSound：按设置的新消息提示音（message_sound_type：
 * 1 默认，2 叮咚，3 系统通知音，4 经典）。
 */
public class GlobalMediaPlayer {

	private static GlobalMediaPlayer player;

	private MediaPlayer current;

	/**
	 * 应用的 Context
	 */
	private static Context context() {
		return ActivityThread.currentApplication();
	}

	public static synchronized GlobalMediaPlayer getPlayer() {
		if (player == null) {
			player = new GlobalMediaPlayer();
		}
		return player;
	}

	/**
	 * 当前用户的声音设置；没有登录或读不到时为 null
	 */
	private String config(String key) {
		// Any RuntimeException from the config store becomes null, and soundOn treats null like
		// any value other than "0", meaning sound on.
		try {
			return UserConfigDBManager.getManager().queryValue(key);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private boolean soundOn() {
		return !"0".equals(config("sound_switch"));
	}

	public void start(int rawId) {
		if (soundOn()) {
			playForce(rawId);
		}
	}

	public synchronized void playForce(int rawId) {
		if (current != null) {
			current.release();
			current = null;
		}
		current = play(rawId);
	}

	public void startAlways(int rawId) {
		play(rawId);
	}

	public void playMessageSound() {
		if (!soundOn()) {
			return;
		}
		// Missing or unknown type values fall through to the default chord, for example null or
		// "1".
		String type = config("message_sound_type");
		if ("2".equals(type)) {
			playForce(R.raw.dingdong);
		} else if ("3".equals(type)) {
			Ringtone rt = RingtoneManager.getRingtone(context(),
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (rt != null) {
				rt.play();
			}
		} else if ("4".equals(type)) {
			playForce(R.raw.classic);
		} else {
			playForce(R.raw.sound_chord);
		}
	}

	/**
	 * 放一次，放完释放；放不了时为 null
	 */
	private MediaPlayer play(int rawId) {
		// MediaPlayer.create returns null when the resource can't be played; callers then get
		// null, and playForce leaves current null.
		MediaPlayer mp = MediaPlayer.create(context(), rawId);
		if (mp == null) {
			return null;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				synchronized (GlobalMediaPlayer.this) {
					if (current == m) {
						current = null;
					}
				}
				m.release();
			}
		});
		mp.start();
		return mp;
	}
}
