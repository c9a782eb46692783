/*
 * Stand-in for the Sina Weibo SDK's share API (a share service, not served).
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();
}
