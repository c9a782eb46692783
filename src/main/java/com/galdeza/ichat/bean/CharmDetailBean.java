/*
 * Plain holder of one charm-value detail line: a title and its value, both kept as strings.
 */
package com.galdeza.ichat.bean;

/**
 * 魅力值明细的一项（USERINFO_MYCHARMLV 的 chramFeeList）：名称和数值。
 */
public class CharmDetailBean {

	private String title;
	private String fee;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}
}
