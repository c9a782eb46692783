/*
 * Stand-in for the Aliyun OSS 1.x SDK's storage service (the SDK is not served): a working
 * replacement that keeps objects in the stand-in server's file store over HTTP. The app gives the
 * store's base URL by implementing getGlobalDefaultHostId, which is asked at each request (the
 * server's address may move while the app runs); an object's URL is that base, "/", and its key.
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public abstract class OSSService {

	/** The store's base URL, e.g. http://127.0.0.1:8080/oss. */
	public abstract String getGlobalDefaultHostId();

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(this, bucketName);
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(bucket, objectKey);
	}
}
