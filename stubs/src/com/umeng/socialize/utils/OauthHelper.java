/*
 * Stand-in for the Umeng social SDK's sign-in state (the SDK is not served): whether this run has
 * signed in to a platform.
 */
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

public class OauthHelper {

	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return UMServiceFactory.isAuthorised(platform);
	}
}
