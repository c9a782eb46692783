/*
 * Holds one order's details as public fields with no accessors; toString lists them for logging.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 吾爱点订单详情
 */
public class OrderDetail implements Serializable {

	private static final long serialVersionUID = -895385223147586785L;
	/** 收货地址 */
	public String address;
	/**
	 * Primitive int with no codes defined here; an unset status reads as 0 and cannot be told
	 * apart from a real 0.
	 */
	public int status;
	/** 创建者ID */
	public String userId;
	/** 收件人手机 */
	public String phone;
	/** 主键 */
	public String keyId;
	/** 物流编号（唯一） */
	public String orderNo;
	/** 兑换时间 */
	public long createDate;
	/** 兑换数量 */
	public int num;
	/** 收件人 */
	public String recPerson;
	/** 收件人邮编 */
	public String zipCode;
	/** 商品ID */
	public String goodsId;
	/**
	 * dataStatus and deliveryStatus likewise default to 0 when never assigned.
	 */
	public int dataStatus;
	public int deliveryStatus;
	

	@Override
	public String toString() {
		return "OrderDetail [address=" + address + ", status=" + status + ", userId=" + userId +
				", phone=" + phone + ", keyId=" + keyId + ", orderNo="
				+ orderNo + ", createDate=" + createDate + ", num=" + num
				+ ", recPerson=" + recPerson + ", zipCode=" + zipCode
				+ ", goodsId=" + goodsId + ", dataStatus=" + dataStatus
				+ ", deliveryStatus=" + deliveryStatus + "]";
	}

}
