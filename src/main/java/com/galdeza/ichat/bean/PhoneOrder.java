/*
 * Holds one phone order record as thirteen private String fields, each with a getter and setter,
 * plus a toString listing all of them. Amounts such as payFee, totalFee and wbjpayFee and
 * timestamps such as gmtCreate and gmtPayment are all Strings, so callers must parse them before
 * arithmetic or comparison, and setters accept null or malformed text unchecked. The class is not
 * Serializable and has only the implicit no-argument constructor, so instances are built empty and
 * filled field by field. It declares the same thirteen fields as PhonePayOrder, and neither class
 * extends the other, so moving data between them means copying each field.
 */
package com.galdeza.ichat.bean;

public class PhoneOrder {
	private String cardname;
	private String gmtCreate;
	private String gmtPayment;
	private String keyId;
	private String outTradeNo;
	private String payFee;
	private String paytype;
	private String pervalue;
	private String phoneno;
	private String totalFee;
	private String tradeStatus;
	private String userId;
	private String wbjpayFee;
	public String getCardname() {
		return cardname;
	}
	public void setCardname(String cardname) {
		this.cardname = cardname;
	}
	public String getGmtCreate() {
		return gmtCreate;
	}
	public void setGmtCreate(String gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
	public String getGmtPayment() {
		return gmtPayment;
	}
	public void setGmtPayment(String gmtPayment) {
		this.gmtPayment = gmtPayment;
	}
	public String getKeyId() {
		return keyId;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	public String getOutTradeNo() {
		return outTradeNo;
	}
	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
	public String getPayFee() {
		return payFee;
	}
	public void setPayFee(String payFee) {
		this.payFee = payFee;
	}
	public String getPaytype() {
		return paytype;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public String getPervalue() {
		return pervalue;
	}
	public void setPervalue(String pervalue) {
		this.pervalue = pervalue;
	}
	public String getPhoneno() {
		return phoneno;
	}
	public void setPhoneno(String phoneno) {
		this.phoneno = phoneno;
	}
	public String getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
	public String getTradeStatus() {
		return tradeStatus;
	}
	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getWbjpayFee() {
		return wbjpayFee;
	}
	public void setWbjpayFee(String wbjpayFee) {
		this.wbjpayFee = wbjpayFee;
	}
	
	/**
	 * Fields print in declaration order, so paytype appears before pervalue here, unlike in
	 * PhonePayOrder's output.
	 */
	@Override
	public String toString() {
		return "PhoneOrder [cardname=" + cardname + ", gmtCreate=" + gmtCreate
				+ ", gmtPayment=" + gmtPayment + ", keyId=" + keyId
				+ ", outTradeNo=" + outTradeNo + ", payFee=" + payFee
				+ ", paytype=" + paytype + ", pervalue=" + pervalue
				+ ", phoneno=" + phoneno + ", totalFee=" + totalFee
				+ ", tradeStatus=" + tradeStatus + ", userId=" + userId
				+ ", wbjpayFee=" + wbjpayFee + "]";
	}
	
}
