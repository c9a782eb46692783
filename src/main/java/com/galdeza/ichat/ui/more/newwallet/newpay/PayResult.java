/*
 * Splits an Alipay result string on ';' and keeps the braced value of resultStatus, result and
 * memo, using value() to extract each. A null or empty string leaves all three null.
 */
package com.galdeza.ichat.ui.more.newwallet.newpay;

/**
 * 支付宝支付结果：解析 resultStatus={…};memo={…};result={…} 形式的结果串。
 * resultStatus 为 9000 表示支付成功，8000 表示结果确认中，其余为失败或取消。
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus is tested before result because it also starts with "result".
			if (part.startsWith("resultStatus")) {
				resultStatus = value(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = value(part, "result");
			} else if (part.startsWith("memo")) {
				memo = value(part, "memo");
			}
		}
	}

	private static String value(String part, String key) {
		String prefix = key + "={";
		int end = part.lastIndexOf('}');
		// Without the "key={" form or a closing brace, value() falls back to everything after
		// "key=", so "memo=abc" gives "abc". With that form, "resultStatus={9000}" gives "9000".
		if (!part.startsWith(prefix) || end < prefix.length()) {
			return part.substring(Math.min(part.length(), key.length() + 1));
		}
		return part.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
