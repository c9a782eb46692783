/*
 * Uploads files to an OSS bucket on a shared cached thread pool and reports each result to an
 * OnUploadCallBack. asyncUpload first asks FileUploadStatusDBManager whether the object key is
 * already recorded as uploaded; if so it posts a complete message to the static handler without
 * uploading. Otherwise it calls upload, which starts a resumable background upload whose
 * SaveCallback calls the callback directly and records success in the database. Exceptions thrown
 * while starting the upload are posted to the handler as a fail message, and the handler unpacks
 * the message map and calls the callback.
 */
package com.galdeza.ichat.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.galdeza.ichat.db.FileUploadStatusDBManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUploader {
	/**
	 * Cached pool: each asyncUpload runs on an idle worker or on a new thread, so many uploads can
	 * start at once.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	private static String TAG = "FileUploader";
	private static final int WHAT_UPLOAD_COMPLETE = 1;
	private static final int WHAT_UPLOAD_FAIL = 2;
	/**
	 * A Handler built with no Looper argument binds to the looper of the thread that loads this
	 * class, so the skip and start-failure callbacks run on that thread rather than on the pool
	 * thread.
	 */
	private static Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case WHAT_UPLOAD_COMPLETE:
				uploadComplete(msg);
				break;
			case WHAT_UPLOAD_FAIL:
				uploadFail(msg);
				break;
			}
		}
	};
	
	/**
	 * 上传文件
	 * @param key
	 * @param file
	 * @param callback
	 * @throws Exception
	 */
	public static void upload(final String key,final File file,final OnUploadCallBack callback) throws Exception {
		OSSService ossService = OSSAndroidDemo.ossService;
		OSSBucket bucket = ossService.getOssBucket(OSSAndroidDemo.bucketName);// 要访问的Bucket
		OSSFile bigfFile = ossService.getOssFile(bucket, key);// 要上传的文件信息：objectKey
		try {
			bigfFile.setUploadFilePath(file.getPath(), "application/octet-stream");
			bigfFile.ResumableUploadInBackground(new SaveCallback() {

				@Override
				public void onSuccess(String objectKey) {
					Log.d(TAG, "[onSuccess] - " + objectKey + " upload success!");
					callback.complete(key, file);
					// The key is marked uploaded only after the callback returns, so a later
					// asyncUpload of the same key is reported complete without uploading again.
					FileUploadStatusDBManager.getManager().setUploaded(objectKey);
				}
				
				@Override
				public void onProgress(String objectKey, int byteCount,
						int totalSize) {
					Log.d(TAG, "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.e(TAG, "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
					ossException.printStackTrace();
					ossException.getException().printStackTrace();
					callback.failed(ossException, key);
				}
			});
		} catch (FileNotFoundException e) {
			// asyncUpload reports it to the callback
			throw e;
		}
	}
	
	/**
	 * 异步上传文件
	 * @param objectKey
	 * @param file
	 * @param callback
	 */
	public static void asyncUpload(final String objectKey,final File file,final OnUploadCallBack callback)
	{
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				
				HashMap<String,Object> map = new  HashMap<String,Object>();
				//做上传操作
				map.put("callback", callback);
				map.put("objectKey", objectKey);
				boolean isUploaded = FileUploadStatusDBManager.getManager().isUploaded(objectKey);
				if(isUploaded)
				{
					msg.what = WHAT_UPLOAD_COMPLETE;
					map.put("file", file);
					msg.obj = map;
					handler.sendMessage(msg);
				}
				else {
					try {
						upload(objectKey, file, callback);
					} catch (Exception e) {
						msg.what = WHAT_UPLOAD_FAIL;
						map.put("exception", e);
						msg.obj = map;
						handler.sendMessage(msg);
					}
				}
			}
		});		
	}
	private static void uploadComplete(Message msg)
	{
		// The map comes from asyncUpload: the file entry is set only on the skip path, and the
		// exception entry only on the fail path that uploadFail reads.
		HashMap<String,Object> map = (HashMap<String,Object>)msg.obj;
		if(map.containsKey("callback"))
		{
			OnUploadCallBack callback = (OnUploadCallBack)map.get("callback");
			if(callback!=null)
			{
				callback.complete((String)map.get("objectKey"), (File)map.get("file"));
			}
		}
		
	}

	
	private static void uploadFail(Message msg)
	{
		HashMap<String,Object> map = (HashMap<String,Object>)msg.obj;
		if(map.containsKey("callback"))
		{
			OnUploadCallBack callback = (OnUploadCallBack)map.get("callback");
			if(callback!=null)
			{
				callback.failed((Exception)map.get("exception"), (String)map.get("objectKey"));
			}
		}
	}
	public static interface OnUploadCallBack
	{
		/**
		 * @param objectKey 返回OSS上传成功的文件名
		 */
		public void complete(String objectKey,File file);
		/**
		 * 文件上传失败
		 * @param ex
		 * @param objectKey 上传失败的文件名
		 */
		public void failed(Exception ex,String objectKey);
	}
	
}
