/*
 * Holds one points-mall order as a table row through @Id and @Column annotations. All fields are
 * public, and there are no accessors or logic. The int status fields read 0 when absent, and 0 is
 * a real code for both: not shipped, and review failed.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 积分商城的订单（JPOINTGOODORDER_LIST 的一行），本地存一份。
 * jpointGoodDetail 是商品详情的 JSON（WbjIntegralGoodDetail）。
 */
@Table(name = "t_ichat_order")
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	public String keyId;
	/** 商品名 */
	@Column(name = "goodsName")
	public String goodsName;
	/** 收货人 */
	@Column(name = "recPerson")
	public String recPerson;
	@Column(name = "phone")
	public String phone;
	@Column(name = "address")
	public String address;
	/** 下单时间（毫秒） */
	@Column(name = "createDate")
	public String createDate;
	/** 0 未发货，1 已发货 */
	@Column(name = "deliveryStatus")
	public int deliveryStatus;
	/** 0 审核失败，1 未审核，2 已审核 */
	@Column(name = "status")
	public int status;
	/** 数量 */
	@Column(name = "num")
	public int num;
	/** 商品详情 JSON */
	@Column(name = "jpointGoodDetail")
	public String jpointGoodDetail;
}
