/*
 * Stand-in for the Yixia video recorder SDK's recorder (a camera device in native code, not
 * served): it records takes by the clock, since there is no camera to read, and "encoding"
 * writes a small real MP4 of the recorded length to the recording's output path (see TinyMp4).
 * Listeners hear from it on the main thread.
 */
package com.yixia.weibo.sdk;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.yixia.weibo.sdk.model.MediaObject;

import java.io.File;
import java.io.IOException;

public abstract class MediaRecorderBase {

	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected OnErrorListener onErrorListener;
	protected OnPreparedListener onPreparedListener;
	protected OnEncodeListener onEncodeListener;
	protected MediaObject mediaObject;
	protected SurfaceHolder surfaceHolder;
	protected int videoBitrate;
	protected boolean prepared;
	protected boolean recording;
	protected boolean frontCamera;
	protected boolean flashOn;

	public static boolean isSupportFrontCamera() {
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return true;
				}
			}
		} catch (RuntimeException e) {
			// no camera service: no front camera either
		}
		return false;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnEncodeListener(OnEncodeListener l) {
		onEncodeListener = l;
	}

	public void setVideoBitRate(int bitrate) {
		videoBitrate = bitrate;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	public MediaObject setOutputDirectory(String key, String path) {
		stopRecord();
		mediaObject = new MediaObject(key, path);
		return mediaObject;
	}

	public void prepare() {
		prepared = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (prepared && onPreparedListener != null) {
					onPreparedListener.onPrepared();
				}
			}
		});
	}

	public void startRecord() {
		if (mediaObject != null && !recording) {
			recording = true;
			mediaObject.startTake();
		}
	}

	public void stopRecord() {
		if (recording && mediaObject != null) {
			mediaObject.stopTake();
		}
		recording = false;
	}

	public void release() {
		stopRecord();
		prepared = false;
		flashOn = false;
	}

	public void switchCamera() {
		frontCamera = !frontCamera;
		flashOn = false;
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	/** The front camera has no flash: toggling fails there. */
	public boolean toggleFlashMode() {
		if (frontCamera) {
			return false;
		}
		flashOn = !flashOn;
		return true;
	}

	/**
	 * Makes the video file of what was recorded; with nothing recorded the file stays empty, as a
	 * camera that gave no picture leaves it.
	 */
	public void startEncoding() {
		final MediaObject media = mediaObject;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onEncodeListener != null) {
					onEncodeListener.onEncodeStart();
				}
				try {
					File out = new File(media.getOutputTempVideoPath());
					int duration = media.getDuration();
					if (duration > 0) {
						TinyMp4.write(out, duration);
					} else {
						out.getParentFile().mkdirs();
						out.createNewFile();
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (onEncodeListener != null) {
						onEncodeListener.onEncodeError();
					}
					return;
				}
				if (onEncodeListener != null) {
					onEncodeListener.onEncodeProgress(100);
					onEncodeListener.onEncodeComplete();
				}
			}
		});
	}

	public interface OnErrorListener {
		void onVideoError(int what, int extra);

		void onAudioError(int what, String message);
	}

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnEncodeListener {
		void onEncodeStart();

		void onEncodeProgress(int progress);

		void onEncodeComplete();

		void onEncodeError();
	}
}
