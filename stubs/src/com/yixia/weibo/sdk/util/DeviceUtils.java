/*
 * Stand-in for the Yixia SDK's device helper (not served): whether the device's camera has a
 * flash, as the package manager tells.
 */
package com.yixia.weibo.sdk.util;

import android.content.pm.PackageManager;

public class DeviceUtils {

	public static boolean isSupportCameraLedFlash(PackageManager pm) {
		return pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
}
