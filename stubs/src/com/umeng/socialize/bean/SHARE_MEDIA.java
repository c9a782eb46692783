/*
 * Stand-in for the Umeng social SDK's platform list (the SDK is not served): the platforms a share
 * or a sign-in can go to, with the package of the app each one needs on the device.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("com.tencent.mm", "微信"), WEIXIN_CIRCLE("com.tencent.mm", "微信朋友圈"), QQ("com.tencent.mobileqq", "QQ"),
	QZONE("com.tencent.mobileqq", "QQ空间"), SINA("com.sina.weibo", "新浪微博"), TENCENT(null, "腾讯微博"),
	RENREN(null, "人人网"), DOUBAN(null, "豆瓣");

	final String appPackage;
	final String label;

	SHARE_MEDIA(String appPackage, String label) {
		this.appPackage = appPackage;
		this.label = label;
	}

	public String getAppPackage() {
		return appPackage;
	}

	@Override
	public String toString() {
		return label;
	}
}
