package com.galdeza.ichat.network;

import com.galdeza.ichat.app.Constant;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 异步批量文件上传帮助类
 * 使用此类可以进行异步上传文件到服务器，并跟踪上传完成的状态和失败状态
 * 
 *
 */
public class FileUploadHandler implements FileUploader.OnUploadCallBack {
	private int totalFileCount;
	private int fileCount = 0;
	private OnMsgFileUploadCallBack back;

	/**
	 * totalFileCount must match the number of upload calls made on this instance, or
	 * uploadComplete never fires.
	 */
	public FileUploadHandler(OnMsgFileUploadCallBack back,int totalFileCount)
	{
		super();
		this.back = back;
		this.totalFileCount = totalFileCount;
	}
	/**
	 * 添加需要上传的缓存目录文件,多次调用即可实现批量上传
	 * @param fileName 要上传的文件名称
	 */
	public void uploadCacheDirFile(String fileName)
	{
		uploadFile(fileName,Constant.CACHE_DIR+"/"+fileName);
	}
	/**
	 * 添加需要上传的图片文件，多次调用即可实现批量上传
	 * @param iconKey 图片标识
	 */
	public void uploadImageFile(String iconKey)
	{
		uploadFile(iconKey,(Constant.BuildIconUrl.getCacheIconPath(iconKey)));
	}
	/**
	 * 添加需要上传的文件,多次调用即可实现批量上传
	 * @param filePath 文件路径
	 */
	public void uploadFile(String objectKey, String filePath)
	{
		File file = new File(filePath);
		if(file.exists())
		{
			FileUploader.asyncUpload(objectKey, file, this);
		}
		else
		{
			// A missing file fails at once on the caller's thread, and no upload is started.
			back.uploadFailed(new FileNotFoundException());
		}
		
	}
	
	public static interface OnMsgFileUploadCallBack
	{
		public void uploadComplete();
		public void uploadFailed(Exception e);
	}
	
	@Override
	public synchronized void complete(String objectKey, File file) {
		// Only successes are counted: with a total of 3 and one failure, uploadComplete never
		// fires. Uploads complete on their own threads, hence synchronized.
		fileCount++;
		if(fileCount==totalFileCount)
		{
			back.uploadComplete();
		}
	}

	@Override
	public void failed(Exception ex, String objectKey) {
		back.uploadFailed(ex);
	}
	
	
}
