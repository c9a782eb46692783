/*
 * Stand-in for the QQ open SDK's entry point (a sign-in service, not served). Sign-in itself goes
 * through the Umeng stand-in, so there is no QQ session here to end.
 */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void logout(Context context) {
	}
}
