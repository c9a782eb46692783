/*
 * Stand-in for the Baidu map SDK's error when no navigation app is installed (the SDK is not
 * served).
 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
