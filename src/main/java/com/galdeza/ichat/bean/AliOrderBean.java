/*
 * Carries the order fields the server returns for an Alipay payment, all as strings, including the
 * server's signature over the order string.
 */
package com.galdeza.ichat.bean;

/**
 * 支付宝订单（服务器下单后返回）：商户、订单号、商品、金额及服务器的签名。
 * AlipayUtils.payOrder3 用它拼出支付宝的订单串。
 */
public class AliOrderBean {

	/** 合作者身份 */
	private String partner;
	/** 收款账号 */
	private String sellerId;
	/** 商户订单号 */
	private String outTradeNo;
	/** 商品名称 */
	private String subject;
	/** 商品详情 */
	private String body;
	/** 金额（元） */
	private String totalFee;
	/** 服务器对订单串的签名 */
	private String sign;

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Kept as the string the server sent; no numeric parsing happens here.
	 */
	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	/**
	 * The signature comes from the server; this class only stores and returns it.
	 */
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
