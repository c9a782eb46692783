/*
 * Stand-in for the Aliyun OSS 1.x SDK's file object (the SDK is not served): uploads a file to the
 * stand-in server's file store (POST <host>/<key>, the bytes as body) and downloads one from it
 * (GET <host>/<key>, 404 when missing), each on a thread of its own, telling the callback of the
 * progress and the outcome there.
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSFile {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final OSSBucket bucket;
	private final String objectKey;
	private String uploadPath;
	private String contentType = "application/octet-stream";

	public OSSFile(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		this.uploadPath = path;
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	/**
	 * Unlike the SDK's resumable upload, which sends the file in parts and can carry on after an
	 * interruption, this stub sends the whole file in one POST and keeps no record of progress, so
	 * each call starts again from the first byte.
	 */
	public void ResumableUploadInBackground(final SaveCallback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(uploadPath);
					int total = (int) file.length();
					HttpURLConnection conn = open("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					conn.setFixedLengthStreamingMode(file.length());
					InputStream in = new FileInputStream(file);
					OutputStream out = conn.getOutputStream();
					try {
						copy(in, out, callback, null, total);
					} finally {
						in.close();
						out.close();
					}
					int status = conn.getResponseCode();
					if (status / 100 == 2) {
						drain(conn);
						callback.onSuccess(objectKey);
					} else {
						callback.onFailure(objectKey, refused(conn, status));
					}
				} catch (Exception e) {
					callback.onFailure(objectKey, new OSSException(objectKey, e));
				}
			}
		});
	}

	/**
	 * Unlike the SDK's resumable download, which can continue a broken transfer, this stub always
	 * fetches the whole object with one GET into path plus ".part" and deletes that file after any
	 * failure.
	 */
	public void ResumableDownloadToInBackground(final String path, final GetFileCallback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				File target = new File(path);
				File part = new File(path + ".part");
				try {
					HttpURLConnection conn = open("GET");
					int status = conn.getResponseCode();
					if (status / 100 != 2) {
						callback.onFailure(objectKey, refused(conn, status));
						return;
					}
					if (target.getParentFile() != null) {
						target.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(part);
					try {
						copy(in, out, null, callback, conn.getContentLength());
					} finally {
						in.close();
						out.close();
					}
					if (target.exists()) {
						target.delete();
					}
					if (!part.renameTo(target)) {
						throw new IOException("cannot write " + path);
					}
					callback.onSuccess(objectKey, target.getPath());
				} catch (Exception e) {
					part.delete();
					callback.onFailure(objectKey, new OSSException(objectKey, e));
				}
			}
		});
	}

	private HttpURLConnection open(String method) throws IOException {
		String host = bucket.service.getGlobalDefaultHostId();
		if (host == null) {
			throw new IOException("no store address set");
		}
		StringBuilder url = new StringBuilder(host.endsWith("/") ? host.substring(0, host.length() - 1) : host);
		for (String part : objectKey.split("/", -1)) {
			url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		return conn;
	}

	private void copy(InputStream in, OutputStream out, SaveCallback up, GetFileCallback down, int total)
			throws IOException {
		byte[] buf = new byte[16 * 1024];
		int done = 0;
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
			done += n;
			if (up != null) {
				up.onProgress(objectKey, done, total);
			} else {
				down.onProgress(objectKey, done, total);
			}
		}
	}

	private OSSException refused(HttpURLConnection conn, int status) {
		String body = "";
		try {
			InputStream err = conn.getErrorStream();
			if (err != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = err.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				err.close();
				body = bytes.toString("UTF-8");
			}
		} catch (IOException e) {
			// the status alone says what went wrong
		}
		return new OSSException(objectKey, new OSSResponseInfo(status, body, bucket.service.getGlobalDefaultHostId()));
	}

	private static void drain(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		byte[] buf = new byte[4096];
		while (in.read(buf) > 0) {
		}
		in.close();
	}
}
