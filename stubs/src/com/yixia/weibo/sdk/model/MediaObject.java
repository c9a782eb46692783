/*
 * Stand-in for the Yixia video recorder SDK's recording (a camera device, not served): the takes
 * recorded into one output folder, their total length, and the video file made from them.
 */
package com.yixia.weibo.sdk.model;

import android.os.SystemClock;

import java.io.File;

public class MediaObject {

	private final String key;
	private final String outputDirectory;
	private int recordedMs;
	private long takeStart = -1;

	public MediaObject(String key, String outputDirectory) {
		this.key = key;
		this.outputDirectory = outputDirectory;
	}

	/** Milliseconds recorded so far, the take under way included. */
	public int getDuration() {
		return recordedMs + (takeStart < 0 ? 0 : (int) (SystemClock.uptimeMillis() - takeStart));
	}

	public String getOutputDirectory() {
		return outputDirectory;
	}

	public String getOutputTempVideoPath() {
		return outputDirectory + File.separator + key + ".mp4";
	}

	public void startTake() {
		if (takeStart < 0) {
			takeStart = SystemClock.uptimeMillis();
		}
	}

	public void stopTake() {
		if (takeStart >= 0) {
			recordedMs += (int) (SystemClock.uptimeMillis() - takeStart);
			takeStart = -1;
		}
	}

	/** Deletes what was recorded, files included. */
	public void delete() {
		takeStart = -1;
		recordedMs = 0;
		delete(new File(outputDirectory));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
