/*
 * Holds one user's account snapshot as plain text values: identifiers, gold, silver, charm, gift
 * and points balances with their running totals, two wealth thresholds and the pay password
 * settings. Every field is a String with a matching getter and setter, so whoever reads a numeric
 * amount must parse it, and nothing here checks or converts the values. No setter touches any
 * other field, so no call order is required, and toString gives a one-line dump of the whole
 * object.
 */
package com.galdeza.ichat.bean;

/**
 * Carries no table annotation and does not implement Serializable, unlike the annotated beans
 * beside it. The fields have no access modifier, so classes in the same package can read and write
 * them directly without the accessors.
 */
public class Account{

    /**用户ID**/
    String userId;
    /**keyId**/
    String keyId;
    /**当前魅力等级**/
    String charismataLevel;


    /**账户可用魔币**/
    String usableGold;
    /**账户提现魔币**/
    String withdrawGold;
    /**账户累计提现魔币**/
    String withdrawGoldCum;
    /**账户累计可用魔币**/
    String usableGoldCum;

    /**账户礼物数**/
    String giftNum;
    /**账户当前魅力**/
    String charismata;
    /**账户累计魅力**/
    String charismataCum;

    /**账户可用银币**/
    String usableSilver;
    /**账户累计获得银币**/
    String usableSilverCum;

    /**账户积分**/
    String integral;
    /**账户累计获得积分**/
    String integralCum;
    /**账户累计获得礼物数**/
    String giftNumCum;


    /**魔币累计赠送好友数**/
    String goldGiftFriendCum;
    /**累计充值魔币数**/
    String rechargeGoldCum;
    /**最低财富门**/
    String firstWealthDoor;
    /**第二财富门**/
    String secondWealthDoor;
    /**账户支付密码**/
    String payPassword;

    /**支付密码是否开启**/
    String payPwdEnable;

    
    /**
     * The explicit no-argument constructor leaves every field null until a setter runs, so any
     * getter may return null.
     */
    public Account() {
    }

	public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }


    public String getCharismataLevel() {
        return charismataLevel;
    }

    public void setCharismataLevel(String charismataLevel) {
        this.charismataLevel = charismataLevel;
    }

    /**
     * rechargeGold is declared further down, after getUsableSilver. Java lets methods refer to a
     * field declared later, so moving that declaration changes nothing at runtime.
     */
    public String getRechargeGold() {
        return rechargeGold;
    }

    public void setRechargeGold(String rechargeGold) {
        this.rechargeGold = rechargeGold;
    }



    public String getWithdrawGold() {
        return withdrawGold;
    }

    public void setWithdrawGold(String withdrawGold) {
        this.withdrawGold = withdrawGold;
    }



    public String getUsableGold() {
        return usableGold;
    }

    public void setUsableGold(String usableGold) {
        this.usableGold = usableGold;
    }


    public String getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }


    public String getGiftNumCum() {
        return giftNumCum;
    }

    public void setGiftNumCum(String giftNumCum) {
        this.giftNumCum = giftNumCum;
    }


    public String getUsableSilver() {
        return usableSilver;
    }

    public void setUsableSilver(String usableSilver) {
        this.usableSilver = usableSilver;
    }
    /**充值魔币数**/
    String rechargeGold;

    public String getCharismata() {
        return charismata;
    }

    public void setCharismata(String charismata) {
        this.charismata = charismata;
    }

    public String getGoldGiftFriendCum() {
        return goldGiftFriendCum;
    }

    public void setGoldGiftFriendCum(String goldGiftFriendCum) {
        this.goldGiftFriendCum = goldGiftFriendCum;
    }

    public String getRechargeGoldCum() {
        return rechargeGoldCum;
    }

    public void setRechargeGoldCum(String rechargeGoldCum) {
        this.rechargeGoldCum = rechargeGoldCum;
    }

    public String getUsableGoldCum() {
        return usableGoldCum;
    }

    public void setUsableGoldCum(String usableGoldCum) {
        this.usableGoldCum = usableGoldCum;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getUsableSilverCum() {
        return usableSilverCum;
    }

    public void setUsableSilverCum(String usableSilverCum) {
        this.usableSilverCum = usableSilverCum;
    }

    public String getCharismataCum() {
        return charismataCum;
    }

    public void setCharismataCum(String charismataCum) {
        this.charismataCum = charismataCum;
    }

    public String getIntegralCum() {
        return integralCum;
    }

    public void setIntegralCum(String integralCum) {
        this.integralCum = integralCum;
    }

    /**
     * Returns the stored text exactly as it was set; this class neither hashes nor compares the
     * password.
     */
    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    /**
     * The enable flag is kept as text and is not interpreted here, so callers decide which string
     * means enabled.
     */
    public String getPayPwdEnable() {
        return payPwdEnable;
    }

    public void setPayPwdEnable(String payPwdEnable) {
        this.payPwdEnable = payPwdEnable;
    }

    /**
     * Both wealth door values are plain strings, and no ordering between the first and second is
     * enforced.
     */
    public String getFirstWealthDoor() {
        return firstWealthDoor;
    }

    public void setFirstWealthDoor(String firstWealthDoor) {
        this.firstWealthDoor = firstWealthDoor;
    }

    public String getSecondWealthDoor() {
        return secondWealthDoor;
    }

    public void setSecondWealthDoor(String secondWealthDoor) {
        this.secondWealthDoor = secondWealthDoor;
    }

    /**
     * The cumulative withdrawal figure is stored separately from withdrawGold, and neither setter
     * updates the other.
     */
    public String getWithdrawGoldCum() {
        return withdrawGoldCum;
    }

    public void setWithdrawGoldCum(String withdrawGoldCum) {
        this.withdrawGoldCum = withdrawGoldCum;
    }

    /**
     * Builds the text by string concatenation, so a null field prints as "null". It includes every
     * field declared in the class.
     */
    @Override
    public String toString() {
        return "Account [userId=" + userId + ", keyId=" + keyId
                + ", charismataLevel=" + charismataLevel + ", rechargeGold="
                + rechargeGold + ", withdrawGold=" + withdrawGold
                + ", usableGold=" + usableGold + ", giftNum=" + giftNum
                + ", giftNumCum=" + giftNumCum + ", usableSilver="
                + usableSilver + ", charismata=" + charismata
                + ", goldGiftFriendCum=" + goldGiftFriendCum
                + ", rechargeGoldCum=" + rechargeGoldCum + ", usableGoldCum="
                + usableGoldCum + ", integral=" + integral
                + ", usableSilverCum=" + usableSilverCum + ", charismataCum="
                + charismataCum + ", integralCum=" + integralCum
                + ", payPassword=" + payPassword + ", payPwdEnable="
                + payPwdEnable + ", firstWealthDoor=" + firstWealthDoor
                + ", secondWealthDoor=" + secondWealthDoor
                + ", withdrawGoldCum=" + withdrawGoldCum + "]";
    }
    
}
