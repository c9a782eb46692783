/*
 * Records one account's figures for a single day, keyed by keyId and linked to a user id and an
 * account id. Currency amounts are doubles while charm, gift and points counts are ints, so an
 * unset value reads as 0 rather than null. Each field has only a plain getter and setter with no
 * validation.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * Maps the class to the im_t_account_day table through the project's own Table annotation. The
 * fields themselves carry no Column or Id annotations.
 */
@Table(name = "im_t_account_day")
public class AccountDay implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2878389114427761788L;
	/**keyId**/
	private String  keyId;
	/**用户ID**/
	private String userId;
	/**账户ID**/
	private String accountId;
	/**账户当日可用魔币**/
	private double usableGoldDay;
	/**账户当日提现魔币**/
	private double withdrawGoldDay;
	/**账户当日充值魔币**/
	private double rechargeGoldDay;
	/**账户当日可用银币**/
	private double usableSilverDay;


	/**账户当日获得魅力**/
	private int charismataDay;

	/**账户当日获得礼物**/
	private int giftNumDay;

	/**账户当日获得积分**/
	private int integralDay;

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

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public double getUsableGoldDay() {
		return usableGoldDay;
	}

	public void setUsableGoldDay(double usableGoldDay) {
		this.usableGoldDay = usableGoldDay;
	}

	public double getWithdrawGoldDay() {
		return withdrawGoldDay;
	}

	public void setWithdrawGoldDay(double withdrawGoldDay) {
		this.withdrawGoldDay = withdrawGoldDay;
	}

	public double getRechargeGoldDay() {
		return rechargeGoldDay;
	}

	public void setRechargeGoldDay(double rechargeGoldDay) {
		this.rechargeGoldDay = rechargeGoldDay;
	}

	public double getUsableSilverDay() {
		return usableSilverDay;
	}

	public void setUsableSilverDay(double usableSilverDay) {
		this.usableSilverDay = usableSilverDay;
	}

	public int getCharismataDay() {
		return charismataDay;
	}

	public void setCharismataDay(int charismataDay) {
		this.charismataDay = charismataDay;
	}

	public int getGiftNumDay() {
		return giftNumDay;
	}

	public void setGiftNumDay(int giftNumDay) {
		this.giftNumDay = giftNumDay;
	}

	public int getIntegralDay() {
		return integralDay;
	}

	public void setIntegralDay(int integralDay) {
		this.integralDay = integralDay;
	}




}
