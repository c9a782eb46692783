/*
 * Carries the detail of one redeemable goods item: name, description, required points,
 * instructions, a verify status, and two more string fields, one of which holds the picture list
 * as a string. It has no table annotations, unlike WbjIntegralGood.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

public class WbjIntegralGoodDetail implements Serializable{

	private static final long serialVersionUID = 3798828198265961992L;
	
	/**
	 * keyId and verifyStatus are primitive ints. Their Integer getters box the value, so they
	 * never return null and report 0 when unset.
	 */
	private int keyId;//整型
	private String goodsName;
	private String goodsDetails;
	private int jpoint;//所需积分值
	private String instructions;
	private int verifyStatus;
	
	private String jpointGoodPicList;//商品图片列表字符串
	private String jpointGood;
	
	public Integer getKeyId() {
		return keyId;
	}
	/**
	 * Unboxes its argument, so passing null throws NullPointerException. A call with an Integer
	 * variable binds to this overload, while an int literal such as setKeyId(3) binds to the int
	 * overload below.
	 */
	public void setKeyId(Integer keyId) {
		this.keyId = keyId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsDetails() {
		return goodsDetails;
	}
	public void setGoodsDetails(String goodsDetails) {
		this.goodsDetails = goodsDetails;
	}
	public String getInstructions() {
		return instructions;
	}
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
	public Integer getVerifyStatus() {
		return verifyStatus;
	}
	public void setVerifyStatus(Integer verifyStatus) {
		this.verifyStatus = verifyStatus;
	}
	public int getJpoint() {
		return jpoint;
	}
	public void setJpoint(int jpoint) {
		this.jpoint = jpoint;
	}
	public String getJpointGoodPicList() {
		return jpointGoodPicList;
	}
	public void setJpointGoodPicList(String jpointGoodPicList) {
		this.jpointGoodPicList = jpointGoodPicList;
	}
	public String getJpointGood() {
		return jpointGood;
	}
	public void setJpointGood(String jpointGood) {
		this.jpointGood = jpointGood;
	}
	
	
	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}
	public void setVerifyStatus(int verifyStatus) {
		this.verifyStatus = verifyStatus;
	}
	@Override
	public String toString() {
		return "WbjIntegralGoodDetail [keyId=" + keyId + ", goodsName="
				+ goodsName + ", goodsDetails=" + goodsDetails + ", jpoint="
				+ jpoint + ", instructions=" + instructions
				+ ", verifyStatus=" + verifyStatus + ", jpointGoodPicList="
				+ jpointGoodPicList + ", jpointGood=" + jpointGood + "]";
	}
	
	
	
	
	
	
	
}
