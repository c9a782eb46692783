/*
 * Groups three Strings describing one recharge option (a display name, a type and a notify URL),
 * each behind a getter and setter with no checks, plus a toString printing all three. It does not
 * implement Serializable.
 */
package com.galdeza.ichat.bean;

/**
 * 吾爱点充值类型
 */
public class RechargeType {
	// 充值类型名称
	private String rechargeTypeName;
	// 充值类型
	private String rechargeType;
	// 充值url
	private String payhfNotifyurl;

	public String getRechargeTypeName() {
		return rechargeTypeName;
	}

	public void setRechargeTypeName(String rechargeTypeName) {
		this.rechargeTypeName = rechargeTypeName;
	}

	public String getRechargeType() {
		return rechargeType;
	}

	public void setRechargeType(String rechargeType) {
		this.rechargeType = rechargeType;
	}

	public String getPayhfNotifyurl() {
		return payhfNotifyurl;
	}

	public void setPayhfNotifyurl(String payhfNotifyurl) {
		this.payhfNotifyurl = payhfNotifyurl;
	}

	@Override
	public String toString() {
		return "RechargeType [rechargeTypeName=" + rechargeTypeName
				+ ", rechargeType=" + rechargeType + ", payhfNotifyurl="
				+ payhfNotifyurl + "]";
	}

}
