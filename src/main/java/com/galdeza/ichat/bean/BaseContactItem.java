/*
 * Common serializable fields of an account transaction record, plus a date-only text form of the
 * trade time.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.commen.utils.DateFormateUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 账户交易记录（各账户通讯记录的共同部分）
 */
public class BaseContactItem implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String keyId;

	protected String userId;

	/** 交易时间 */
	protected Date tradeTime;

	/** 1 收入，其它 支出 */
	protected int contactType;

	/** 交易类型 */
	protected int tradeType;

	/** 备注 */
	protected String remark;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(Date tradeTime) {
		this.tradeTime = tradeTime;
	}

	/** 交易日期 yyyy-MM-dd，没有时间为空串 */
	public String getTradeTimeStr() {
		// A null trade time yields an empty string without reaching the formatter; any set time is
		// formatted by DateFormateUtil.GetFormatTime.
		return tradeTime == null ? "" : DateFormateUtil.GetFormatTime(tradeTime);
	}

	public int getContactType() {
		return contactType;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public int getTradeType() {
		return tradeType;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
