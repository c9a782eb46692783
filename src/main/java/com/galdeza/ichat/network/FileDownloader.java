/*
 * Downloads URLs to files on one thread per request, keeping running tasks in a concurrent map
 * under random UUID keys. Each Task fetches the body and posts progress and a final status to the
 * main-thread Handler. It removes itself from the map when done, so stop on a finished or unknown
 * key does nothing.
 */
package com.galdeza.ichat.network;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件下载（HTTP GET 写入给定文件），每个下载一个线程，用 download 返回的 key 停止。
 * <p>
 * 回调都在主线程：progress(key, 总大小, 已下载)，完成时已下载等于总大小；statusChange(key, 状态)：
 * 200 完成，4 失败，1 已停止。
 */
public class FileDownloader {

	public interface FileDownloadCallBack {
		void progress(String threadKey, long fileSize, long downloadSize);

		void statusChange(String threadKey, int status);
	}

	private static final int STATUS_DONE = 200;
	private static final int STATUS_FAILED = 4;
	private static final int STATUS_STOPPED = 1;

	private static final long PROGRESS_INTERVAL = 200;

	private static FileDownloader instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();

	/**
	 * Created lazily under the class lock.
	 */
	public static synchronized FileDownloader getInstance() {
		if (instance == null) {
			instance = new FileDownloader();
		}
		return instance;
	}

	/**
	 * 开始下载，返回这次下载的 key
	 */
	public String download(String url, File file, FileDownloadCallBack callBack) {
		String key = UUID.randomUUID().toString();
		Task task = new Task(key, url, file, callBack);
		tasks.put(key, task);
		task.start();
		return key;
	}

	/**
	 * 停止下载（回调状态 1）
	 */
	public void stop(String key) {
		Task task = key == null ? null : tasks.get(key);
		if (task != null) {
			// The flag is set before the interrupt. The read loop checks it once per chunk, and an
			// IOException while it is set counts as stopped, not failed.
			task.stopped = true;
			task.interrupt();
		}
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	private class Task extends Thread {

		final String key;
		final String url;
		final File file;
		final FileDownloadCallBack callBack;
		volatile boolean stopped;

		Task(String key, String url, File file, FileDownloadCallBack callBack) {
			super("FileDownloader");
			this.key = key;
			this.url = url;
			this.file = file;
			this.callBack = callBack;
		}

		@Override
		public void run() {
			int status;
			try {
				// A non-200 response also arrives here as an IOException and reports 4.
				status = fetch() ? STATUS_DONE : STATUS_STOPPED;
			} catch (IOException e) {
				status = stopped ? STATUS_STOPPED : STATUS_FAILED;
			}
			// Removed before the status callback is posted.
			tasks.remove(key);
			final int s = status;
			if (callBack != null) {
				post(new Runnable() {
					@Override
					public void run() {
						callBack.statusChange(key, s);
					}
				});
			}
		}

		/**
		 * 下完返回 true，被停止返回 false
		 */
		private boolean fetch() throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = null;
			OutputStream out = null;
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
				}
				// -1 when the server sends no length.
				long length = conn.getContentLength();
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				long done = 0;
				long last = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (stopped) {
						return false;
					}
					out.write(buf, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					// Throttles to one update per 200 ms while unfinished; last starts at 0, so
					// the first chunk always reports. With length −1, done < length never holds,
					// so only the final call fires.
					if (now - last >= PROGRESS_INTERVAL && done < length) {
						last = now;
						progress(length, done);
					}
				}
				out.flush();
				if (stopped) {
					return false;
				}
				// Checked only for a known length: 500 of 1000 bytes throws and reports failure.
				if (length >= 0 && done != length) {
					throw new IOException("short download " + done + "/" + length);
				}
				// Passes done as the size, so the final size equals the downloaded amount even
				// when the length was unknown.
				progress(done, done);
				return true;
			} finally {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				conn.disconnect();
			}
		}

		private void progress(final long size, final long done) {
			if (callBack != null) {
				post(new Runnable() {
					@Override
					public void run() {
						callBack.progress(key, size, done);
					}
				});
			}
		}
	}
}
