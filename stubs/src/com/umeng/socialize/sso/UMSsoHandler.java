/*
 * Stand-in for the Umeng social SDK's sign-in handler of one platform (the SDK is not served):
 * adding it puts its platform on the share board. The stand-in signs in without another app, so
 * no activity result ever comes back to it.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

public abstract class UMSsoHandler {

	protected SHARE_MEDIA platform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public int getRequestCode() {
		return 5650 + platform.ordinal();
	}

	public void addToSocialSDK() {
		UMServiceFactory.addPlatform(platform);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
