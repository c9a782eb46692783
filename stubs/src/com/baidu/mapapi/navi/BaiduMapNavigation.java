/*
 * Stand-in for the Baidu map SDK's navigation launcher (the SDK is not served): it hands the
 * route to the Baidu map app when the device has it, and otherwise says that it can't; the other
 * call opens the app store page of that app.
 */
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

	private static final String MAP_APP = "com.baidu.BaiduMap";

	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		try {
			context.getPackageManager().getPackageInfo(MAP_APP, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new BaiduMapAppNotSupportNaviException("no navigation app: " + MAP_APP);
		}
		Uri uri = Uri.parse("baidumap://map/direction?origin=" + Uri.encode(place(para.startPoint, para.startName))
				+ "&destination=" + Uri.encode(place(para.endPoint, para.endName)) + "&mode=driving");
		start(context, new Intent(Intent.ACTION_VIEW, uri).setPackage(MAP_APP));
	}

	public static void getLatestBaiduMapApp(Context context) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MAP_APP)));
	}

	private static String place(LatLng point, String name) {
		String latlng = point == null ? "" : "latlng:" + point.latitude + "," + point.longitude;
		return name == null ? latlng : latlng + "|name:" + name;
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
