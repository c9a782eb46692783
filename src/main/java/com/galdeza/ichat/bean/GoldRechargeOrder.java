/*
 * Serializable recharge order whose public fields are read and written directly, annotated for the
 * SQLite mapping to table t_galdeza_recharge_goods_order. The boxed amount and time fields start
 * null, while rechargeType starts as "0".
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 会币充值订单
 *
 */
@Table(name = "t_galdeza_recharge_goods_order")
public class GoldRechargeOrder implements Serializable {

	/**
	 * Keeps previously serialized orders readable after the class changes.
	 */
	private static final long serialVersionUID = -8172181768539991908L;

	/**
	 * 币充值订单主键ID
	 */
	@Id(name = "keyId")
	public String keyId;

	/**
	 * 订单号
	 */
	@Column(name = "outTradeNo")
	public String outTradeNo;

	public String userId;

	/**
	 * 会币商品Id
	 */
	@Column(name = "rechargeGoodsId")
	public String rechargeGoodsId;

	/**
	 * 充值类型
	 */
	@Column(name = "rechargeType")
	public String rechargeType = "0";

	/**
	 * 订单总金额
	 */
	@Column(name = "totalFee")
	public Double totalFee;

	/**
	 * 交易创建时间
	 */
	@Column(name = "gmtCreate")
	public Long gmtCreate;

	/**
	 * 交易状态
	 */
	@Column(name = "tradeStatus")
	public String tradeStatus;

	/**
	 * 交易付款时间
	 */
	@Column(name = "gmtPayment")
	public Long gmtPayment;
}
