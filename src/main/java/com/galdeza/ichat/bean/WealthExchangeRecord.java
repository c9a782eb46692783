/*
 * Serializable record of one wealth exchange, annotated for table
 * t_galdeza_wealth_exchange_record, that tracks which balances were spent and which were gained.
 * Besides plain accessors it has display helpers. getUseType and getUseCount pick the spent
 * currency, and getObtainType and getObtainCount pick the gained one. Each pair tests the fields
 * in the same order, so the unit and the number shown together match.
 */
package com.galdeza.ichat.bean;

import android.content.Context;

import com.galdeza.ichat.R;
import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;
import com.galdeza.ichat.util.StringUtils;

import java.io.Serializable;

@Table(name="t_galdeza_wealth_exchange_record")
public class WealthExchangeRecord implements Serializable {

	/**
	 * Fixed serialized version; changing it makes records serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 主键ID
	 */
	@Id(name="keyId")
	private String keyId;
	
	/**
	 * 兑换方式
	 */
	@Column(name="exchangeWay")
	private Integer exchangeWay;
	
	/**
	 * 兑换类型
	 */
	@Column(name="exchangeType")
	private Integer exchangeType;
	
	/**
	 * 使用的可用会币
	 */
	@Column(name="subUsableGold")
	private Integer subUsableGold;
	
	/**
	 * 使用的可用银币
	 */
	@Column(name="subUsableSilver")
	private Integer subUsableSilver;
	
	/**
	 * 使用的充值会币
	 */
	@Column(name="subRechargeGold")
	private Integer subRechargeGold;
	
	/**
	 * 交易时间
	 */
	@Column(name="tradeTime")
	private Long tradeTime;
	
	/**
	 * 兑换订单号
	 */
	@Column(name="exchangeOrderNo")
	private String exchangeOrderNo;
	
	/**
	 * 使用提现会币的数量
	 */
	@Column(name="subWithdrawGold")
	private Integer subWithdrawGold;
	
	/**
	 * 得到的可用银币数量
	 */
	@Column(name="addUsableSilver")
	private Integer addUsableSilver;
	
	/**
	 * 得到的魅力值数量
	 */
	@Column(name="addCharismata")
	private Integer addCharismata;
	
	/**
	 * 得到的积分数量
	 */
	@Column(name="addIntegral")
	private Integer addIntegral;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public Integer getExchangeWay() {
		return exchangeWay;
	}

	public void setExchangeWay(Integer exchangeWay) {
		this.exchangeWay = exchangeWay;
	}

	public Integer getExchangeType() {
		return exchangeType;
	}

	public void setExchangeType(Integer exchangeType) {
		this.exchangeType = exchangeType;
	}

	public Integer getSubUsableGold() {
		return subUsableGold;
	}

	public void setSubUsableGold(Integer subUsableGold) {
		this.subUsableGold = subUsableGold;
	}

	public Integer getSubUsableSilver() {
		return subUsableSilver;
	}

	public void setSubUsableSilver(Integer subUsableSilver) {
		this.subUsableSilver = subUsableSilver;
	}

	public Integer getSubRechargeGold() {
		return subRechargeGold;
	}

	public void setSubRechargeGold(Integer subRechargeGold) {
		this.subRechargeGold = subRechargeGold;
	}

	public Long getTradeTime() {
		return tradeTime;
	}

	/**
	 * Formats tradeTime through StringUtils.transformDateTime for display, while getTradeTime
	 * returns the raw Long.
	 */
	public String getTradeTimeStr() {
		return StringUtils.transformDateTime(tradeTime);
	}

	public void setTradeTime(Long tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getExchangeOrderNo() {
		return exchangeOrderNo;
	}

	public void setExchangeOrderNo(String exchangeOrderNo) {
		this.exchangeOrderNo = exchangeOrderNo;
	}

	public Integer getSubWithdrawGold() {
		return subWithdrawGold;
	}

	public void setSubWithdrawGold(Integer subWithdrawGold) {
		this.subWithdrawGold = subWithdrawGold;
	}

	public Integer getAddUsableSilver() {
		return addUsableSilver;
	}

	public void setAddUsableSilver(Integer addUsableSilver) {
		this.addUsableSilver = addUsableSilver;
	}

	public Integer getAddCharismata() {
		return addCharismata;
	}

	public void setAddCharismata(Integer addCharismata) {
		this.addCharismata = addCharismata;
	}

	public Integer getAddIntegral() {
		return addIntegral;
	}

	public void setAddIntegral(Integer addIntegral) {
		this.addIntegral = addIntegral;
	}

	public static final int TYPE_SILVER = 1;
	public static final int TYPE_CHARM = 2;
	public static final int TYPE_INTEGRAL = 3;
	
	/**
	 * Gold wins whenever subUsableGold is positive; otherwise silver is named even if
	 * subUsableSilver is 0. The comparison unboxes subUsableGold, so a null value throws
	 * NullPointerException.
	 */
	public String getUseType(Context context) {
		if (subUsableGold > 0) {
			return context.getString(R.string.wealth_unit_gb);
		} else {
			return context.getString(R.string.wealth_unit_silver);
		}
	}
	
	/**
	 * Same test as getUseType: with subUsableGold 0 and subUsableSilver 30 the pair shows the
	 * silver unit and "30".
	 */
	public String getUseCount() {
		if (subUsableGold > 0) {
			return String.valueOf(subUsableGold);
		} else {
			return String.valueOf(subUsableSilver);
		}
	}
	
	/**
	 * Checked in the order silver, charm, integral; the first positive field decides, and integral
	 * is the fallback when neither of the first two is positive. A null field reached by a
	 * comparison throws NullPointerException on unboxing.
	 */
	public String getObtainType(Context context) {
		if (addUsableSilver > 0) {
			return context.getString(R.string.wealth_unit_silver);
		} else if (addCharismata > 0) {
			return context.getString(R.string.wealth_unit_charm);
		} else {
			return context.getString(R.string.wealth_unit_integral);
		}
	}
	
	/**
	 * Mirrors getObtainType: with addUsableSilver 0, addCharismata 15 and addIntegral 0 the result
	 * is "15" beside the charm unit.
	 */
	public String getObtainCount() {
		if (addUsableSilver > 0) {
			return String.valueOf(addUsableSilver);
		} else if (addCharismata > 0) {
			return String.valueOf(addCharismata);
		} else {
			return String.valueOf(addIntegral);
		}
	}
	
}
