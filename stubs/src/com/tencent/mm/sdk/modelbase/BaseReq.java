/*
 * Stand-in for the WeChat SDK's request (old package; a sign-in and payment service, not served).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
	public String openId;

	public abstract int getType();
}
