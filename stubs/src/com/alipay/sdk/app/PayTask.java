/*
 * Stand-in for the Alipay SDK's payment task (a billing service, not served): it answers every
 * order "not paid" (resultStatus 6001, cancelled by the user); only a test's own call to setPaid
 * makes it answer "paid" (9000). The answer has the SDK's form:
 * resultStatus={…};memo={…};result={…}. Like the real one, pay blocks: call it off the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid;

	/** For tests only: whether Alipay answers an order as paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
