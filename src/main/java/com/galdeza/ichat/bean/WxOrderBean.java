/*
 * Holds the parameters the server returns for starting a WeChat payment, with plain getters and
 * setters. Its one special case is packageValue: the fastjson @JSONField annotations on its getter
 * and setter map it to the JSON key package, which is a Java keyword and cannot be a field name.
 */
package com.galdeza.ichat.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 微信支付订单（服务器统一下单后返回）：调起微信支付所需的参数。
 */
public class WxOrderBean {

	private String appid;
	/** 商户号 */
	private String partnerid;
	/** 预支付交易会话ID */
	private String prepayid;
	/** 扩展字段，固定为 Sign=WXPay（JSON 中名为 package） */
	private String packageValue;
	private String noncestr;
	private String timestamp;
	private String sign;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	/**
	 * Both accessors carry the annotation so that parsing and serializing use the same key;
	 * without it fastjson would use packageValue.
	 */
	@JSONField(name = "package")
	public String getPackageValue() {
		return packageValue;
	}

	@JSONField(name = "package")
	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
