/*
 * Describes one goods item that can be exchanged for points, mapped column by column to the
 * annotated table with keyId as its id. Every field is public and also has a getter and setter
 * that read or write it directly, so both routes see the same value. The exchange window is stored
 * as two long values and the pictures as a raw JSON string; nothing here validates or parses them.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 积分兑换商品信息
 */
@Table(name = "im_goodsdetail_model")
public class GoodsDetail implements Serializable {
	
	private static final long serialVersionUID = 6191254750886854899L;
	/** 商品状态 */
	@Column(name = "status")
	public String status;
	/** 业务id */
	@Id(name = "keyId")
	public String keyId;
	/**  所需jCoin */
	@Column(name = "goodstotal")
	public  int goodstotal;
	/**  定价（jcoin） */
	@Column(name = "integral")
	public int integral;
	/**  商品名称 */
	@Column(name = "goodsName")
	public String  goodsName;
	/**  商品编号 */
	@Column(name = "goodsCode")
	public String goodsCode;
	/**  商品描述 */
	@Column(name = "goodsDetails")
	public String   goodsDetails;
	/**  商品类别 */
	@Column(name = "goodsType")
	public  String goodsType;
	/**  库存 */
	@Column(name = "stock")
	public int stock;
	/**  兑换开始时间 */
	@Column(name = "changeBeginTime")
	public long changeBeginTime;
	/**  兑换结束时间 */
	@Column(name = "changeEndTime")
	public long changeEndTime;
	/**  兑换规则说明  */
	@Column(name = "instructions")
	public String instructions;
	/**  详情展示图片列表（json数据格式）  */
	@Column(name = "integralGoodsPicList")
	public String integralGoodsPicList;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getKeyId() {
		return keyId;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	/**
	 * goodstotal and integral are separate int columns set independently; this getter returns
	 * goodstotal, never integral.
	 */
	public int getGoodstotal() {
		return goodstotal;
	}
	public void setGoodstotal(int goodstotal) {
		this.goodstotal = goodstotal;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsCode() {
		return goodsCode;
	}
	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}
	public String getGoodsDetails() {
		return goodsDetails;
	}
	public void setGoodsDetails(String goodsDetails) {
		this.goodsDetails = goodsDetails;
	}
	public String getGoodsType() {
		return goodsType;
	}
	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}
	/**
	 * Stock is a plain int, and no setter here blocks zero or negative values, so callers decide
	 * what an empty stock means.
	 */
	public int getStock() {
		return stock;
	}
	public void setStock(int stock) {
		this.stock = stock;
	}
	/**
	 * Returns the stored long unchanged; no unit or time zone is applied in this class, so callers
	 * comparing it with changeEndTime or a clock must use the same unit.
	 */
	public long getChangeBeginTime() {
		return changeBeginTime;
	}
	public void setChangeBeginTime(long changeBeginTime) {
		this.changeBeginTime = changeBeginTime;
	}
	public long getChangeEndTime() {
		return changeEndTime;
	}
	public void setChangeEndTime(long changeEndTime) {
		this.changeEndTime = changeEndTime;
	}
	public String getInstructions() {
		return instructions;
	}
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
	/**
	 * Returns the picture list exactly as stored, as one JSON string, or null when it was never
	 * set.
	 */
	public String getIntegralGoodsPicList() {
		return integralGoodsPicList;
	}
	public void setIntegralGoodsPicList(String integralGoodsPicList) {
		this.integralGoodsPicList = integralGoodsPicList;
	}

	@Override
	public String toString() {
		// Includes every column field, with the JSON picture list left unparsed.
		return "GoodsDetail [status=" + status + ", keyId=" + keyId
				+ ", goodstotal=" + goodstotal + ", integral=" + integral
				+ ", goodsName=" + goodsName + ", goodsCode=" + goodsCode
				+ ", goodsDetails=" + goodsDetails + ", goodsType=" + goodsType
				+ ", stock=" + stock + ", changeBeginTime=" + changeBeginTime
				+ ", changeEndTime=" + changeEndTime + ", instructions="
				+ instructions + ", integralGoodsPicList="
				+ integralGoodsPicList + "]";
	}

}
