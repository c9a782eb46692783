/*
 * Downloads objects from an OSS bucket into the cache directory on a small thread pool and
 * remembers finished files by key. One shared instance holds a soft-reference cache, so the
 * garbage collector may clear entries under memory pressure. loadDrawable answers from that cache
 * when it can and otherwise queues loadFileFromUrl. That method reuses a file already on disk or
 * starts a resumable background download, whose callbacks fill the cache and notify the caller.
 */
package com.galdeza.ichat.network;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.commen.utils.F;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台加载OSS对象
 * 
 */
public class AsyncAliyunOSSObjectLoader {
	Context context;// 上下文
	/**
	 * Guarded by synchronizing on the map itself, since callers read it and download callbacks
	 * write it.
	 */
	private HashMap<String, SoftReference<File>> fileCache;
	private BlockingQueue<Runnable> queue;
	private ThreadPoolExecutor executor;
	private static AsyncAliyunOSSObjectLoader loader = null;
	private static String TAG = "AsyncAliyunOSSObjectLoader";

	private AsyncAliyunOSSObjectLoader() {
	}

	public static AsyncAliyunOSSObjectLoader getAsyncOSSObjectLoader(Context c) {
		if (loader == null) {
			synchronized (AsyncAliyunOSSObjectLoader.class) {
				loader = new AsyncAliyunOSSObjectLoader();
				loader.fileCache = new HashMap<String, SoftReference<File>>();
				loader.context = c;
				loader.queue = new LinkedBlockingQueue<Runnable>();// 线程池线程队列
				// Two core threads, at most three, and idle extras stop after 20 seconds. With an
				// unbounded queue, extra tasks wait in line rather than growing the pool past two
				// threads.
				loader.executor = new ThreadPoolExecutor(2, 3, 20,
						TimeUnit.SECONDS, loader.queue);
			}
		}
		return loader;
	}
	
	/**
	 * Prefetches a key with no callback. A key already in the cache map is skipped even if its
	 * soft reference has been cleared.
	 */
	public void loadFileInThread(final String key) {
		boolean cached;
		synchronized (fileCache) {
			cached = fileCache.containsKey(key);
		}
		if(!cached) {
			executor.execute(new Runnable() {
				public void run() {
					loadFileFromUrl(key, null);
				}
			});
		}
	}
	
	public void loadDrawable(final String key,
			final FileLoadedCallback fileCallback) {
		SoftReference<File> softReference;
		synchronized (fileCache) {
			softReference = fileCache.get(key);
		}
		// A cleared reference or a null callback falls through to a fresh load.
		if (softReference != null) {
			File file = softReference.get();
			if (file != null && fileCallback != null) {
				fileCallback.fileLoaded(file, key);
				return;
			}
		}
		executor.execute(new Runnable() {
			public void run() {
				loadFileFromUrl(key, fileCallback);
			}
		});
	}

	public void loadFileFromUrl(final String key,
			final FileLoadedCallback fileCallback) {
		try {
			File targetFile = new File(Constant.CACHE_DIR,key);
			// A file already on disk is reported directly without contacting OSS, and it is not
			// added to the cache map.
			if(!targetFile.exists()) {
				OSSService ossService = OSSAndroidDemo.ossService;
				OSSBucket bucket = ossService.getOssBucket(OSSAndroidDemo.bucketName);
				OSSFile bigFile = ossService.getOssFile(bucket, key);
				bigFile.ResumableDownloadToInBackground(Constant.CACHE_DIR + "/" +key, new GetFileCallback() {

						@Override
						public void onFailure(String objectKey, OSSException ossException) {
					    //请求异常
							Log.e(TAG, "[onFailure] - download "+objectKey+" failed!\n" + ossException.toString());
							ossException.printStackTrace();
							// Failures are not cached, so the next request for this key tries the
							// download again.
							if(fileCallback!=null){
								fileCallback.fileLoadFail(objectKey);
							}

						}
						
						@Override
						public void onSuccess(String objectKey, String filePath) {
							Log.d(TAG, "[onSuccess] - "+objectKey + " storage path: " + filePath);
							File file = new File(filePath);
							synchronized (fileCache) {
								fileCache.put(objectKey, new SoftReference<File>(file));
							}
							if (fileCallback != null) {
								fileCallback.fileLoaded(file, objectKey);
							}
						 }

						@Override
						public void onProgress(String objectKey, int byteCount, int totalSize) {
							Log.d(TAG, "[onProgress] - current download: "+objectKey + " bytes:" + byteCount+" in total:"+totalSize);
						}
					});
			} else if(fileCallback!=null){
				fileCallback.fileLoaded(targetFile, key);
			}
		} catch (Exception e) {
			// Exceptions thrown while starting the download are logged, and the callback is
			// told of the failure.
			e.printStackTrace();
			F.e(e);
			if (fileCallback != null) {
				fileCallback.fileLoadFail(key);
			}
		}
	}

	// 文件加载回调
	public interface FileLoadedCallback {
		public void fileLoaded(File file, String key);
		public void fileLoadFail(String key);
	}

}
