/*
 * On every broadcast this receiver gets, it builds a WeChat API handle for the given context and
 * registers the app ID string with it.
 */
package com.galdeza.ichat.ui.more.newwallet.newpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WECHAT_APP_ID");//申请有效的appid
	}
}
