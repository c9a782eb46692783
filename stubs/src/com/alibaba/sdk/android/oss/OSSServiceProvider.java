/*
 * Stand-in for the Aliyun OSS 1.x SDK's entry point (the SDK is not served; the app's own server
 * and its file store stand in for the storage service): hands out the one OSSService.
 */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

	private static final OSSService SERVICE = new OSSService();

	public static OSSService getService() {
		return SERVICE;
	}
}
