/*
 * Records microphone audio as AMR narrowband into the path given at construction. start() creates
 * a new MediaRecorder each time, and stop() stops and releases it, so one instance can record
 * again after stopping.
 */
package com.galdeza.ichat.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音（AMR），写到构造时给的路径
 */
public class RecordUtil {

	private final String path;

	private MediaRecorder recorder;

	public RecordUtil(String path) {
		this.path = path;
	}

	public void start() throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// MediaRecorder needs this order: source, output format, encoder, output file, then
		// prepare and start.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException e) {
			// 麦克风被占用时 start 会抛错
			recorder.release();
			recorder = null;
			throw new IOException(e);
		}
	}

	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录得太短时 stop 会抛错，文件无效
			throw new IOException(e);
		} finally {
			// Releasing in finally frees the recorder even when stop fails. Nulling it makes a
			// second stop() return at once.
			recorder.release();
			recorder = null;
		}
	}
}
