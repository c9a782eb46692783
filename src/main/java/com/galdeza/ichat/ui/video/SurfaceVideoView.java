/*
 * Plays one local file at a time in its own surface. setVideoPath replaces any earlier MediaPlayer
 * and prepares the new one asynchronously; its onPrepared sets the prepared flag that every
 * playback call checks first. The surface callbacks attach or drop the display as the surface
 * comes and goes, so a path can be set before the surface exists. Detaching from the window frees
 * the player, and only a new setVideoPath makes start work again.
 */
package com.galdeza.ichat.ui.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 在 SurfaceView 上播放本地视频（录制后的预览、发布页）。setVideoPath 即开始准备，准备好后回调
 * OnPreparedListener；start/pause 时通过 OnPlayStateListener 告知是否在播放。
 */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback {

	/** 播放状态变化（开始或暂停、结束） */
	public interface OnPlayStateListener {
		void onStateChanged(boolean isPlaying);
	}

	private MediaPlayer mediaPlayer;
	/**
	 * Set in onPrepared and cleared by release, which also nulls mediaPlayer; the playback methods
	 * test it before touching the player.
	 */
	private boolean prepared;
	/**
	 * Remembered so that a value set before preparation is applied in onPrepared.
	 */
	private boolean looping;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private OnPlayStateListener onPlayStateListener;

	public SurfaceVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public SurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnPlayStateListener(OnPlayStateListener l) {
		onPlayStateListener = l;
	}

	public void setVideoPath(String path) {
		// Frees any previous player before a new one is created for this path.
		release();
		prepared = false;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				mp.setLooping(looping);
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The state listener hears false before the completion listener runs.
				if (onPlayStateListener != null) {
					onPlayStateListener.onStateChanged(false);
				}
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			// If the surface is not ready yet, surfaceCreated attaches the display later.
			if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
				mediaPlayer.setDisplay(getHolder());
			}
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// On any failure the player is freed and prepared stays false, so later start and
			// pause calls do nothing and no listener fires.
			release();
		}
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(looping);
		}
	}

	public void start() {
		if (prepared) {
			// Reports true on every call, even if the player was already playing.
			mediaPlayer.start();
			if (onPlayStateListener != null) {
				onPlayStateListener.onStateChanged(true);
			}
		}
	}

	public void pause() {
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			if (onPlayStateListener != null) {
				onPlayStateListener.onStateChanged(false);
			}
		}
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public int getDuration() {
		// Both this and getCurrentPosition return 0 until prepared, otherwise the player's value
		// in milliseconds.
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// Drops the surface so the player stops drawing to one that is being destroyed.
			mediaPlayer.setDisplay(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}
}
