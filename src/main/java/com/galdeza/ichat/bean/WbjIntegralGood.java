/*
 * Holds one redeemable goods record as a row of the table named by @Table. Each field is tied to
 * the column named in its annotation, and keyId is marked by @Id. Getters and setters move values
 * in and out, and toString prints every field. The goods detail is kept as one string column
 * rather than as nested fields.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name = "tab_wbjIntegralgood")
public class WbjIntegralGood implements Serializable{

	private static final long serialVersionUID = -3652711156457041007L;
	@Id(name = "keyId")
	private Integer keyId;//编号
	
	/**
	 * The column name WbjIntegralGoodDetail differs from the field name jpointGoodDetail. The
	 * annotation value, not the field name, is what the table uses.
	 */
	@Column(name = "WbjIntegralGoodDetail")	
	private String jpointGoodDetail; //商品详情对象转为字符串
	
	@Column(name = "goodsCode")//	商品编号
	private String goodsCode;
	
	@Column(name = "goodsType")//	商品类型
	private Integer goodsType; 
 	
	@Column(name = "stock")//	库存
	private Integer stock;
	
	@Column(name = "goodstotal")//	可换总量
	private Integer goodstotal;

	/**
	 * Both exchange-window times are kept as plain strings, so this class does no date parsing and
	 * no check that the begin time comes before the end time.
	 */
	@Column(name = "changeBeginTime")//	兑换开始时间
	private String changeBeginTime;

	@Column(name = "changeEndTime")//	兑换结束时间
	private String changeEndTime;
	
	@Column(name = "groundStatus")//	上架状态
	private Integer groundStatus;
	
	@Column(name = "globalVersion")//数据版本
	private Integer globalVersion;
	
	@Column(name = "userBuyMaxNum")//	用户每次最大可换数量
	private Integer userBuyMaxNum;	
	
	
	/**
	 * Unlike the other numeric fields, this is a primitive int. A fresh record therefore reports 0
	 * here while the Integer fields report null.
	 */
	@Column(name = "showOrder")//	显示顺序
	private int showOrder;
	
	public Integer getKeyId() {
		return keyId;
	}

	public void setKeyId(Integer keyId) {
		this.keyId = keyId;
	}


	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	public Integer getStock() {
		return stock;
	}

	public void setStock(Integer stock) {
		this.stock = stock;
	}

	public Integer getGoodstotal() {
		return goodstotal;
	}

	public void setGoodstotal(Integer goodstotal) {
		this.goodstotal = goodstotal;
	}

	public Integer getGroundStatus() {
		return groundStatus;
	}

	public void setGroundStatus(Integer groundStatus) {
		this.groundStatus = groundStatus;
	}

	public Integer getGlobalVersion() {
		return globalVersion;
	}

	public void setGlobalVersion(Integer globalVersion) {
		this.globalVersion = globalVersion;
	}

	public Integer getUserBuyMaxNum() {
		return userBuyMaxNum;
	}

	public void setUserBuyMaxNum(Integer userBuyMaxNum) {
		this.userBuyMaxNum = userBuyMaxNum;
	}

	public String getJpointGoodDetail() {
		return jpointGoodDetail;
	}

	public void setJpointGoodDetail(String jpointGoodDetail) {
		this.jpointGoodDetail = jpointGoodDetail;
	}

	public String getChangeBeginTime() {
		return changeBeginTime;
	}

	public void setChangeBeginTime(String changeBeginTime) {
		this.changeBeginTime = changeBeginTime;
	}

	public String getChangeEndTime() {
		return changeEndTime;
	}

	public void setChangeEndTime(String changeEndTime) {
		this.changeEndTime = changeEndTime;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	@Override
	public String toString() {
		// Unset Integer and String fields print as null while showOrder prints 0, so a fresh
		// object begins "WbjIntegralGood [keyId=null, jpointGoodDetail=null".
		return "WbjIntegralGood [keyId=" + keyId + ", jpointGoodDetail="
				+ jpointGoodDetail + ", goodsCode=" + goodsCode
				+ ", goodsType=" + goodsType + ", stock=" + stock
				+ ", goodstotal=" + goodstotal + ", changeBeginTime="
				+ changeBeginTime + ", changeEndTime=" + changeEndTime
				+ ", groundStatus=" + groundStatus + ", globalVersion="
				+ globalVersion + ", userBuyMaxNum=" + userBuyMaxNum
				+ ", showOrder=" + showOrder + "]";
	}
	
	
	
}
