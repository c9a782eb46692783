/*
 * Holds the Alipay notify URL, built from Constant.SERVER_URL at class initialization.
 */
package com.galdeza.ichat.framework.tools.alipay;

import com.galdeza.ichat.app.Constant;

/**
 * 支付宝参数：服务器异步通知地址（URLConstant.reSet 随服务器地址更新）
 */
public class AlipayKeys {

	public static String NOTIFY_URL = Constant.SERVER_URL + "/cgi/notifyurl_notifyurl.api";
}
