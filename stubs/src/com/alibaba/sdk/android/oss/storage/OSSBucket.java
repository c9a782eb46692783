/*
 * Stand-in for the Aliyun OSS 1.x SDK's bucket (the SDK is not served): a named place for objects
 * on the service's store.
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;

public class OSSBucket {

	final OSSService service;
	final String name;

	public OSSBucket(OSSService service, String name) {
		this.service = service;
		this.name = name;
	}

	public String getBucketName() {
		return name;
	}
}
