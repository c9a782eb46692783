/*
 * Static helpers for the video screens: a network type check and a short display form of large
 * amounts.
 */
package com.galdeza.ichat.ui.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.text.DecimalFormat;

public class AppUtils
{
	public static int isWifi(CommonBaseActivity mActivity)
	{
		ConnectivityManager connectMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		// Returns 0 with no active network, 1 on Wi-Fi and 2 on any other connection type.
		if (mNetworkInfo == null)
		{
			return 0;
		}
		else
		{
			int nType = mNetworkInfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI)
			{
				return 1;
			}
			else
			{
				return 2;
			}
		}
	}

	public static String giftNum(int money)
	{
		String st;
		DecimalFormat df = new DecimalFormat(".#");
		// Thresholds are checked from the largest down, and the ".#" pattern keeps at most one
		// decimal digit: 15000 gives 1.5 and "1.5w", 5000000 gives "500w", and 10000 gives "1w"
		// because a zero fraction is dropped. Amounts below 1000, negatives included, are returned
		// as plain numbers.
		if (money >= 10000000)
		{
			double num = money / 10000000.0;
			st = String.valueOf(df.format(num)) + "kw";
		}
		else if (money >= 10000)
		{
			double num = money / 10000.0;
			st = String.valueOf(df.format(num)) + "w";
		}
		else if (money >= 1000)
		{
			double num = money / 1000.0;
			st = String.valueOf(df.format(num)) + "k";
		}
		else
		{
			st = String.valueOf(money);
		}
		return st;
	}
}
