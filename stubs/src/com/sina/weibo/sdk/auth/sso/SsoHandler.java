/*
 * Stand-in for the Sina Weibo SDK's sign-in handler (a sign-in service, not served). Sign-in goes
 * through the Umeng stand-in without the Weibo app, so no activity result comes back to it.
 */
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
