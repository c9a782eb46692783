/*
 * Stand-in for the Aliyun OSS 1.x SDK's storage service (the SDK is not served): a working
 * replacement that keeps objects in the stand-in server's file store over HTTP. The host id is
 * the store's base URL; an object's URL is that base, "/", and its key.
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {

	private volatile String hostId;

	OSSService() {
	}

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getGlobalDefaultHostId() {
		return hostId;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(this, bucketName);
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(bucket, objectKey);
	}
}
