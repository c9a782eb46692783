/*
 * Plays a path with a MediaPlayer drawn onto a TextureView and keeps two states. currentState
 * follows the player and targetState records what the caller asked for. Calls made before
 * preparation are stored and then applied by the prepared callback: play, pause and a seek
 * position. Each setVideoPath releases any old player and opens a new one. The Surface is made
 * when the texture becomes available and handed to any player, whether it exists already or comes
 * later. The view also acts as the MediaPlayerControl of an attached MediaController, which taps
 * show and hide once the video is playable.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

/**
 * 在 TextureView 上播放本地视频（可以和别的视图叠放、做动画）。setVideoPath 即开始准备，
 * 准备好后回调 OnPreparedListener；准备好之前调用 start 会在准备好时开始播放。
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
		MediaController.MediaPlayerControl {

	/**
	 * ERROR, IDLE and PREPARING are the states in which the player must not be called; the other
	 * four count as playable.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_COMPLETED = 5;

	private String videoPath;
	private MediaPlayer mediaPlayer;
	private Surface surface;
	private MediaController mediaController;
	/**
	 * Set from the player's callbacks and from the calls made on it.
	 */
	private int currentState = STATE_IDLE;
	/**
	 * What the caller asked for; it is applied when preparation ends.
	 */
	private int targetState = STATE_IDLE;
	/**
	 * Milliseconds of a seek asked for before preparation; 0 means none. It is cleared by
	 * setVideoPath and by an applied seek.
	 */
	private int seekWhenPrepared;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;

	public TextureVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSurfaceTextureListener(this);
	}

	public void setVideoPath(String path) {
		videoPath = path;
		seekWhenPrepared = 0;
		openVideo();
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setMediaController(MediaController controller) {
		if (mediaController != null) {
			mediaController.hide();
		}
		mediaController = controller;
		if (mediaController != null) {
			mediaController.setMediaPlayer(this);
			// The controller anchors to the parent when the parent is a View, and otherwise to
			// this view.
			mediaController.setAnchorView(getParent() instanceof android.view.View ? (android.view.View) getParent() : this);
			// The controller stays disabled until the video is playable; onPrepared enables it.
			mediaController.setEnabled(isInPlaybackState());
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	private void openVideo() {
		// Releasing first keeps a single player and sets currentState to IDLE. targetState is
		// kept, so a start() made before setVideoPath still plays once the video is prepared.
		release();
		if (videoPath == null) {
			return;
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setDataSource(videoPath);
			// If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
			// later.
			if (surface != null) {
				mediaPlayer.setSurface(surface);
			}
			mediaPlayer.prepareAsync();
			currentState = STATE_PREPARING;
		} catch (Exception e) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			currentState = STATE_PREPARED;
			if (mediaController != null) {
				mediaController.setEnabled(true);
			}
			// The caller's listener runs before the stored seek and start are applied.
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(mp);
			}
			// The state is PREPARED by now, so seekTo reaches the player and clears the stored
			// position.
			if (seekWhenPrepared != 0) {
				seekTo(seekWhenPrepared);
			}
			// The player starts only when start() was asked for during preparation.
			if (targetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			currentState = STATE_COMPLETED;
			targetState = STATE_COMPLETED;
			if (mediaController != null) {
				mediaController.hide();
			}
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(mp);
			}
		}
	};

	private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			if (mediaController != null) {
				mediaController.hide();
			}
			if (onErrorListener != null) {
				onErrorListener.onError(mp, what, extra);
			}
			// Returning true tells MediaPlayer the error is handled, so it does not go on to call
			// the completion listener.
			return true;
		}
	};

	private boolean isInPlaybackState() {
		return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
				&& currentState != STATE_PREPARING;
	}

	@Override
	public void start() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = STATE_PLAYING;
		}
		// targetState is set even when the video is not yet playable, so preparation will start
		// it.
		targetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		// The player is paused only when it is actually playing; the target is recorded anyway.
		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			currentState = STATE_PAUSED;
		}
		targetState = STATE_PAUSED;
	}

	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		release();
		// After release, the target is IDLE, so a later setVideoPath does not start on its own.
		targetState = STATE_IDLE;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		currentState = STATE_IDLE;
	}

	@Override
	public int getDuration() {
		// -1 means the duration is not known yet.
		return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Reports 100 whenever a player exists, as if the whole source were buffered.
		return mediaPlayer != null ? 100 : 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN toggles the controller, and only once the video is playable; the event
		// still goes on to super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mediaController != null) {
			if (mediaController.isShowing()) {
				mediaController.hide();
			} else {
				mediaController.show();
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		// The surface is kept so that a player opened later can receive it in openVideo.
		surface = new Surface(texture);
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(null);
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture once the surface is let
		// go.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}
}
