/*
 * Builds an Alipay order string from an AliOrderBean plus the server's signature. It runs the
 * Alipay SDK payment on a new thread and hands the SDK's result string back through the caller's
 * Handler.
 */
package com.galdeza.ichat.framework.tools.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.galdeza.ichat.bean.AliOrderBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付：按服务器返回的订单拼出订单串，在子线程调起支付，
 * 结果串以 what=SDK_PAY_FLAG 发给 handler（由 PayResult 解析）。
 */
public class AlipayUtils {

	public static final int SDK_PAY_FLAG = 1;

	/**
	 * 服务器签名的订单：订单串在本地拼出，签名由服务器给出
	 */
	public static void payOrder3(final Activity activity, AliOrderBean order, final Handler handler) {
		// Only the signature is URL-encoded; the order fields are inserted as they are, each
		// wrapped in double quotes.
		final String payInfo = getOrderInfo(order) + "&sign=\"" + encode(order.getSign()) + "\"&sign_type=\"RSA\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用支付接口，获取支付结果（阻塞，须在子线程）
				String result = new PayTask(activity).pay(payInfo, true);
				// The result goes through the Handler so the caller handles it on the Handler's
				// thread rather than on this worker.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 订单串：各参数以 key="value" 形式用 & 连接，异步通知地址为 AlipayKeys.NOTIFY_URL
	 */
	public static String getOrderInfo(AliOrderBean order) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(order.getPartner()).append('"');
		sb.append("&seller_id=\"").append(order.getSellerId()).append('"');
		sb.append("&out_trade_no=\"").append(order.getOutTradeNo()).append('"');
		sb.append("&subject=\"").append(order.getSubject()).append('"');
		sb.append("&body=\"").append(order.getBody()).append('"');
		sb.append("&total_fee=\"").append(order.getTotalFee()).append('"');
		sb.append("&notify_url=\"").append(AlipayKeys.NOTIFY_URL).append('"');
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/**
	 * A null signature becomes an empty string; if UTF-8 were unsupported the raw signature would
	 * be used.
	 */
	private static String encode(String sign) {
		if (sign == null) {
			return "";
		}
		try {
			return URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return sign;
		}
	}
}
