/*
 * Keeps one MediaPlayer, its file and its listener as shared state under the instance lock. start
 * always stops the current voice first, so the old listener gets onPlayStop before anything new
 * begins. The completion callback clears the state only if it still belongs to the finished
 * player.
 */
package com.galdeza.ichat.app;

import android.media.MediaPlayer;

import java.io.File;

/**
 * 语音消息的播放：同一时间只放一条。再点正在放的同一条即停止；放另一条时先停掉前一条（前一条的监听收到 onPlayStop）。
 */
public class GlobalVoicePlayer {

	public interface OnPlayListener {
		void onPlayStart();

		void onPlayStop();

		void onFail(Exception e);

		void onCompletion(MediaPlayer mediaPlayer);
	}

	private static GlobalVoicePlayer player;

	private MediaPlayer mediaPlayer;

	private File playingFile;

	private OnPlayListener listener;

	public static synchronized GlobalVoicePlayer getPlayer() {
		if (player == null) {
			player = new GlobalVoicePlayer();
		}
		return player;
	}

	public synchronized void start(File file, final OnPlayListener l) {
		// Same means the same file and the very same listener object. A different listener on the
		// same file restarts playback instead of toggling it off.
		boolean same = mediaPlayer != null && file.equals(playingFile) && l == listener;
		stop();
		if (same) {
			return;
		}
		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(file.getAbsolutePath());
			mp.prepare();
		} catch (Exception e) {
			// When setDataSource or prepare fails, the new player is released and only onFail is
			// called; the shared state stays cleared by the earlier stop.
			mp.release();
			if (l != null) {
				l.onFail(e);
			}
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				synchronized (GlobalVoicePlayer.this) {
					if (mediaPlayer == m) {
						mediaPlayer = null;
						playingFile = null;
						listener = null;
					}
				}
				if (l != null) {
					l.onCompletion(m);
				}
				m.release();
			}
		});
		mediaPlayer = mp;
		playingFile = file;
		listener = l;
		mp.start();
		if (l != null) {
			l.onPlayStart();
		}
	}

	/**
	 * 停止正在放的语音（它的监听收到 onPlayStop）
	 */
	public synchronized void stop() {
		if (mediaPlayer == null) {
			return;
		}
		MediaPlayer mp = mediaPlayer;
		OnPlayListener l = listener;
		mediaPlayer = null;
		playingFile = null;
		listener = null;
		try {
			mp.stop();
		} catch (IllegalStateException e) {
			// 尚未开始
		}
		mp.release();
		if (l != null) {
			l.onPlayStop();
		}
	}

	/**
	 * 清掉播放内容（录音前释放播放器）
	 */
	public void reset() {
		stop();
	}
}
