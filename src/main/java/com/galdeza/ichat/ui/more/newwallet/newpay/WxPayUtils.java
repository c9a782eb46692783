/*
 * Starts a WeChat payment from a server-made order. It registers the order's app id with the
 * WeChat API, copies the order's fields into a PayReq and sends it, and shows a toast when the
 * request cannot be sent.
 */
package com.galdeza.ichat.ui.more.newwallet.newpay;

import android.app.Activity;
import android.widget.Toast;

import com.galdeza.ichat.bean.WxOrderBean;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：用服务器统一下单返回的参数调起微信支付
 */
public class WxPayUtils {

	public static void payOrder(Activity activity, WxOrderBean order) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, order.getAppid());
		api.registerApp(order.getAppid());
		PayReq req = new PayReq();
		req.appId = order.getAppid();
		req.partnerId = order.getPartnerid();
		req.prepayId = order.getPrepayid();
		req.packageValue = order.getPackageValue();
		req.nonceStr = order.getNoncestr();
		req.timeStamp = order.getTimestamp();
		req.sign = order.getSign();
		if (!api.sendReq(req)) {
			Toast.makeText(activity, "无法调起微信支付", Toast.LENGTH_SHORT).show();
		}
	}
}
