/*
 * Stand-in for the Sina Weibo SDK's share entry point (a share service, not served): the API says
 * whether the device has the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}
		};
	}
}
