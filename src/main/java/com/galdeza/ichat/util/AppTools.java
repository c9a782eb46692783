/*
 * Static helpers around Android system services plus a few pure calculations: network state,
 * package version, a device identifier, a foreground check, time text, great-circle distance, the
 * system crop intent and wallet icons. Each system-service lookup here tolerates a null manager by
 * returning a neutral default instead of failing.
 */
package com.galdeza.ichat.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galdeza.ichat.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 应用与设备相关的工具
 */
public class AppTools {

	/**
	 * 是否有可用网络
	 */
	public static boolean netWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否为 WiFi
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 here and "" in getVersionName are the fallbacks when the package lookup fails.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 设备号：IMEI，没有权限或取不到时用 ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A throw leaves id null, which sends the code on to the ANDROID_ID fallback below.
			id = tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			// 没有 READ_PHONE_STATE 权限
		}
		if (StringUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/**
	 * 是否安装了某个应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// A null or empty name returns false without asking the package manager.
		if (StringUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 本应用是否不在前台
	 */
	public static boolean isInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			// Only the process whose name equals the package name counts. Any importance other
			// than foreground, or no match at all, means background.
			if (p.processName.equals(context.getPackageName())) {
				return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTimeString(long time) {
		// A fresh formatter on each call, so nothing is shared between callers; the device's
		// default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * 多久以前：刚刚 / N分钟前 / N小时前 / N天前，超过 30 天显示日期
	 */
	public static String howTimeAgo(Context context, long time) {
		// Whole seconds, truncated, and a future time gives a negative count and so "刚刚". Example:
		// 7,500 s is under 86,400, so 7500 / 3600 = 2 gives "2小时前". From 2,592,000 s on, the date
		// is shown.
		long s = (System.currentTimeMillis() - time) / 1000;
		if (s < 60) {
			return "刚刚";
		} else if (s < 3600) {
			return s / 60 + "分钟前";
		} else if (s < 86400) {
			return s / 3600 + "小时前";
		} else if (s < 30 * 86400L) {
			return s / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 两个经纬度之间的距离（千米，球面大圆距离）
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		// Arguments are longitude first, then latitude, for each point.
		double r1 = Math.toRadians(lat1);
		double r2 = Math.toRadians(lat2);
		double a = r1 - r2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine form of the central angle in radians; multiplying by the radius constant gives
		// kilometres. Example: two equator points one degree of longitude apart give a = 0, b ≈
		// 0.017453, s ≈ 0.017453, about 111.3 km.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378.137;
	}

	/**
	 * 系统裁剪图片：1:1，150x150，结果在 data 的 "data" 里，请求码 11
	 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		// The cropped bitmap arrives in the caller's onActivityResult under request code 11, which
		// must not clash with its other request codes.
		activity.startActivityForResult(intent, 11);
	}

	/**
	 * 聚币明细的图标：6 开头的单子是红包，8 开头的是礼物，其余是聚币
	 */
	public static int getDrawableId(String orderType) {
		// Prefix "6" is tested before "8"; null or any other prefix gets the default icon.
		if (orderType != null && orderType.startsWith("6")) {
			return R.drawable.icon_wallet_hb;
		} else if (orderType != null && orderType.startsWith("8")) {
			return R.drawable.ic_default_gift;
		}
		return R.drawable.icon_wallet_jb;
	}
}
