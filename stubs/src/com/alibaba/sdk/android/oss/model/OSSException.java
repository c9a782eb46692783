/*
 * Stand-in for the Aliyun OSS 1.x SDK's error (the SDK is not served): either the store refused
 * (OSS_EXCEPTION, with its answer) or the device failed to reach it or to read or write the file
 * (LOCAL_EXCEPTION, with the cause).
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	public enum ExceptionType {
		LOCAL_EXCEPTION, OSS_EXCEPTION
	}

	private final String objectKey;
	private final ExceptionType type;
	private final Exception exception;
	private final OSSResponseInfo ossRespInfo;

	public OSSException(String objectKey, Exception cause) {
		super(cause == null ? "local failure" : cause.toString(), cause);
		this.objectKey = objectKey;
		this.type = ExceptionType.LOCAL_EXCEPTION;
		this.exception = cause;
		this.ossRespInfo = null;
	}

	public OSSException(String objectKey, OSSResponseInfo info) {
		super(String.valueOf(info));
		this.objectKey = objectKey;
		this.type = ExceptionType.OSS_EXCEPTION;
		this.exception = this;
		this.ossRespInfo = info;
	}

	public ExceptionType getExceptionType() {
		return type;
	}

	public String getObjectKey() {
		return objectKey;
	}

	public Exception getException() {
		return exception;
	}

	public OSSResponseInfo getOssRespInfo() {
		return ossRespInfo;
	}

	@Override
	public String toString() {
		return "OSSException[" + type + "] " + objectKey + ": " + getMessage();
	}
}
