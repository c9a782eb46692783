/*
 * Stand-in for the Aliyun OSS 1.x SDK's error answer of the store (the SDK is not served): the
 * HTTP status and body that the stand-in server's file store sent back.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSResponseInfo {

	private final int statusCode;
	private final String body;
	private final String hostId;

	public OSSResponseInfo(int statusCode, String body, String hostId) {
		this.statusCode = statusCode;
		this.body = body;
		this.hostId = hostId;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** The answer's body as the store sent it. */
	public String getResponseInfoDom() {
		return body;
	}

	public String getCode() {
		return String.valueOf(statusCode);
	}

	public String getRequestId() {
		return null;
	}

	public String getHostId() {
		return hostId;
	}

	public String getMessage() {
		return body;
	}

	@Override
	public String toString() {
		return "HTTP " + statusCode + (body == null || body.length() == 0 ? "" : ": " + body);
	}
}
