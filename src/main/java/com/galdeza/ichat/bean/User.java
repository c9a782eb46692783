/*
 * Holds a member's profile, balances and flags as one row of t_ichat_user, with each persisted
 * field tied to a column by annotation. Identity rests on account alone: equals and hashCode both
 * read only it, so two instances with the same account match even if keyId differs. Several flags
 * are strings or ints that the boolean helpers turn into answers by comparing with "0" or "1".
 * setPayPwdEnable also writes payPassword, so what isHasSetPayPwd reports depends on the order
 * these two setters run.
 */
package com.galdeza.ichat.bean;

import android.content.Context;

import com.galdeza.ichat.R;
import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;
import com.galdeza.ichat.util.StringUtils;

import java.io.Serializable;

/**
 * 会员数据
 */
@Table(name = "t_ichat_user")
public class User extends Friend implements MessageItemSource, Serializable {
	public static final long serialVersionUID = 4733464888738356502L;
	/**
	 * Online and offline states as the strings "1" and "0".
	 */
	public static final String ON_LINE = "1";
	public static final String OFF_LINE = "0";
	
	@Id(name = "keyId")
	public String keyId;

	@Column(name = "account")
	public String account;

	@Column(name = "password")
	private String password;

	@Column(name = "name")
	public String name;

	@Column(name = "icon")
	public String icon;

	/**
	 * Defaults to "1", so getSex(Context) yields the male label for a new User.
	 */
	@Column(name = "sex")
	public String sex = "1";

	@Column(name = "phone")
	public String phone;

	@Column(name = "motto")
	public String motto;

	@Column(name = "isModAccount")
	public String isModAccount;

	@Column(name = "payPwdEnable")
	private String payPwdEnable;

	@Column(name = "longitude")
	public String longitude;

	@Column(name = "latitude")
	public String latitude;

	@Column(name = "location")
	public String location;

	/**
	 * Balances use wrapper types, so a value never loaded stays null and the getters hand that
	 * null back unchanged.
	 */
	@Column(name = "usableGold")
	public Double usableGold;

	@Column(name = "withdrawGold")
	public Double withdrawGold;

	@Column(name = "charismata")
	private Long charismata;

	@Column(name = "rechargeGold")
	public Double rechargeGold;

	@Column(name = "payPassword")
	private String payPassword;

	@Column(name = "usableSilver")
	private Double usableSilver;

	@Column(name = "giftNum")
	private Integer giftNum;
	@Column(name = "integral")
	private Integer integral;
	private Integer jpoint;//经验

	@Column(name = "firstWealthDoor")
	private String firstWealthDoor;

	@Column(name = "secondWealthDoor")
	private String secondWealthDoor;

	/**
	 * Starts at 0 rather than null, unlike the other cumulative counters.
	 */
	@Column(name = "goldGiftFriendCum")
	private Integer goldGiftFriendCum = 0;

	@Column(name = "usableGoldCum")
	private Double usableGoldCum;

	@Column(name = "withdrawGoldCum")
	private Double withdrawGoldCum;

	@Column(name = "rechargeGoldCum")
	private Double rechargeGoldCum;
	
	@Column(name = "usableSilverCum")
	private Double usableSilverCum;

	@Column(name = "charismataCum")
	private Integer charismataCum;

	@Column(name = "giftNumCum")
	private Integer giftNumCum;

	@Column(name = "integralCum")
	private Integer integralCum;
	
	@Column(name = "charismataLevel")
	private Integer charismataLevel;

	@Column(name = "refereesId")
	private String refereesId;

	@Column(name = "sina")
	private String sina;

	@Column(name = "wx")
	private String wx;
	
	@Column(name = "tencent")
	private String tencent;		
		
	/**
	 * The field is voiceMotto but the column is voiceMoto; any SQL naming this column must use the
	 * column's spelling.
	 */
	@Column(name = "voiceMoto")
	private String voiceMotto;
	/**
	 * Stored as an int; isBoss() is true only for 1, and 0 or any other number reads as false.
	 * isABCpartner below follows the same rule.
	 */
	@Column(name = "isBoss")
	private int isBoss;
	
	@Column(name = "isABCpartner")
	private int isABCpartner;
	
	@Column(name = "agreementStatus")
	private String agreementStatus;
	
	
	@Override
	public String getVoiceMotto() {
		return voiceMotto;
	}
	@Override
	public void setVoiceMotto(String voiceMotto) {
		this.voiceMotto = voiceMotto;
	}
	/**
	 * Compares account only, null-safely: two Users with account "a1" are equal even with
	 * different keyId or name, and two with null accounts are equal too. A non-User or null gives
	 * false; instanceof also accepts subclasses of User.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof User) {
			User user = (User) o;
			return this.account == null ? user.account == null: this.account.equals(user.account);
		}
		return false;
	}

	/**
	 * Returns the same icon value as getIcon; no separate web address is kept.
	 */
	@Override
	public String getWebIcon() {
		return icon;
	}

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String getKeyId() {
		return keyId;
	}

	@Override
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	/**
	 * Matches equals by hashing only account: the result is account.hashCode() times 29, or 0 when
	 * account is null, so equal Users share a hash. For account "a", 97 times 29 gives 2813;
	 * larger values wrap on int overflow without breaking that agreement.
	 */
	@Override
	public int hashCode() {
		int result = 0;
		result = result + (account == null ? 0 : account.hashCode());
		result = result * 29;
		return result;
	}

	@Override
	public String getAccount() {
		return account;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getId() {
		return keyId;
	}

	/**
	 * Fixed resource id of the default avatar drawable, independent of any field.
	 */
	@Override
	public int getDefaultIconRID() {
		return R.drawable.default_avatar;
	}

	/**
	 * Needs isModAccount to be non-null, since equals is called on it; "0" gives false and any
	 * other string, including an empty one, gives true.
	 */
	public boolean hasModAccount() {
		return !isModAccount.equals("0");
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getSex() {
		return sex;
	}

	@Override
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Chooses a localized label by the last character: "0" or "10" end in 0 and give female, while
	 * "1", "2" or an empty string give male. sex must be non-null.
	 */
	public String getSex(Context context) {
		return sex.endsWith("0") ? context.getString(R.string.female) : context
				.getString(R.string.male);
	}

	public Double getUsableGold() {
		return usableGold;
	}

	public Double getWithdrawGold() {
		return withdrawGold;
	}

	public Double getRechargeGold() {
		return rechargeGold;
	}

	public String getPayPassword() {
		return payPassword;
	}

	public Double getUsableSilver() {
		return usableSilver;
	}

	public Long getCharismata() {
		return charismata;
	}

	public Integer getIntegral() {
		return integral;
	}

	public void setIntegral(Integer integral) {
		this.integral = integral;
	}
	
	public Integer getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(Integer giftNum) {
		this.giftNum = giftNum;
	}

	/**
	 * Returns "" for null so callers can use the text without a null check; the setter still
	 * stores null as given.
	 */
	public String getFirstWealthDoor() {
		return firstWealthDoor != null ? firstWealthDoor : "";
	}

	public void setFirstWealthDoor(String firstWealthDoor) {
		this.firstWealthDoor = firstWealthDoor;
	}

	/**
	 * Same null-to-empty rule as getFirstWealthDoor.
	 */
	public String getSecondWealthDoor() {
		return secondWealthDoor != null ? secondWealthDoor : "";
	}

	public void setSecondWealthDoor(String secondWealthDoor) {
		this.secondWealthDoor = secondWealthDoor;
	}

	public Integer getGoldGiftFriendCum() {
		return goldGiftFriendCum;
	}

	public void setGoldGiftFriendCum(Integer goldGiftFriendCum) {
		this.goldGiftFriendCum = goldGiftFriendCum;
	}

	public void setUsableSilver(Double usableSilver) {
		this.usableSilver = usableSilver;
	}

	public void setCharismata(Long charismata) {
		this.charismata = charismata;
	}

	public Double getUsableGoldCum() {
		return usableGoldCum;
	}

	public void setUsableGoldCum(Double usableGoldCum) {
		this.usableGoldCum = usableGoldCum;
	}

	public Double getWithdrawGoldCum() {
		return withdrawGoldCum;
	}

	public void setWithdrawGoldCum(Double withdrawGoldCum) {
		this.withdrawGoldCum = withdrawGoldCum;
	}

	public Double getRechargeGoldCum() {
		return rechargeGoldCum;
	}

	public void setRechargeGoldCum(Double rechargeGoldCum) {
		this.rechargeGoldCum = rechargeGoldCum;
	}

	public Double getUsableSilverCum() {
		return usableSilverCum;
	}

	public void setUsableSilverCum(Double usableSilverCum) {
		this.usableSilverCum = usableSilverCum;
	}

	public Integer getCharismataCum() {
		return charismataCum;
	}

	public void setCharismataCum(Integer charismataCum) {
		this.charismataCum = charismataCum;
	}

	public Integer getGiftNumCum() {
		return giftNumCum;
	}

	public void setGiftNumCum(Integer giftNumCum) {
		this.giftNumCum = giftNumCum;
	}

	
	public Integer getIntegralCum() {
		return integralCum;
	}

	public void setIntegralCum(Integer integralCum) {
		this.integralCum = integralCum;
	}

	public Integer getCharismataLevel() {
		return charismataLevel;
	}

	/**
	 * These three overrides only call the Friend versions, so their behaviour is the parent's.
	 */
	@Override
	public void setCharmLv(String charmLv) {
		super.setCharmLv(charmLv);
	}
	
	@Override
	public void setCharmLvName(String charmLvName) {
		super.setCharmLvName(charmLvName);
	}

	@Override
	public void setAlipayAccount(String alipayAccount) {
		super.setAlipayAccount(alipayAccount);
	}

	@Override
	public String getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	@Override
	public String getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public String getPhone() {
		return phone;
	}

	@Override
	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String getMotto() {
		return motto;
	}

	@Override
	public void setMotto(String motto) {
		this.motto = motto;
	}

	@Override
	public void setAccount(String account) {
		this.account = account;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}

	public String getPayPwdEnable() {
		return payPwdEnable;
	}

	/**
	 * Throws NullPointerException if payPwdEnable was never set, because equals is called on it;
	 * only "1" gives true.
	 */
	public boolean isNeedPayPwd() {
		return payPwdEnable.equals("1");
	}

	/**
	 * Assigns the flag before testing it, so a null argument is stored and then throws
	 * NullPointerException. For "1" it also sets payPassword to "1", which makes isHasSetPayPwd
	 * true; any other value leaves payPassword as it was, and a later setPayPassword call can
	 * still overwrite it.
	 */
	public void setPayPwdEnable(String payPwdEnable) {
		this.payPwdEnable = payPwdEnable;
		if (payPwdEnable.equals("1")) {
			payPassword = "1";
		}
	}

	/**
	 * Null-safe, unlike isNeedPayPwd: null or any text other than "1" gives false.
	 */
	public boolean isHasSetPayPwd() {
		return payPassword != null && payPassword.equals("1");
	}

	/**
	 * Prefers the phone as the login name; when StringUtils.isEmpty reports phone empty, it falls
	 * back to account, which may itself be null.
	 */
	public String getLoginUserName() {
		return StringUtils.isEmpty(phone) ? account : phone;
	}

	public String getRefereesId() {
		return refereesId;
	}

	public void setRefereesId(String refereesId) {
		this.refereesId = refereesId;
	}

	@Override
	public String getSina() {
		return sina;
	}

	@Override
	public void setSina(String sina) {
		this.sina = sina;
	}

	@Override
	public String getWx() {
		return wx;
	}

	@Override
	public void setWx(String wx) {
		this.wx = wx;
	}

	public String getTencent() {
		return tencent;
	}

	public void setTencent(String tencent) {
		this.tencent = tencent;
	}

	public boolean isBoss() {
		return isBoss == 1;
	}
	
	public void setIsBoss(int isBoss) {
		this.isBoss = isBoss;
	}

	public boolean isABCpartner() {
		return isABCpartner == 1;
	}
	
	public void setIsABCpartner(int isABCpartner) {
		this.isABCpartner = isABCpartner;
	}
	
	public String getAgreementStatus() {
		return agreementStatus;
	}
	
	public void setAgreementStatus(String agreementStatus) {
		this.agreementStatus = agreementStatus;
	}
	
	/**
	 * Returns 0 when jpoint is null, so unboxing the result cannot throw; the field itself keeps
	 * the null.
	 */
	public Integer getJpoint() {
		return jpoint==null? 0 : jpoint;
	}
	
	public void setJpoint(Integer jpoint) {
		this.jpoint = jpoint;
	}
	
	/**
	 * Prints every field; password and payPassword are masked, as a User may end up in a log.
	 */
	@Override
	public String toString() {
		return "User [keyId=" + keyId + ", account=" + account
				+ ", password=***, name=" + name + ", icon=" + icon + ", sex="
				+ sex + ", phone=" + phone + ", motto=" + motto
				+ ", isModAccount=" + isModAccount + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", location=" + location
				+ ", usableGold=" + usableGold + ", withdrawGold="
				+ withdrawGold + ", charismata=" + charismata
				+ ", rechargeGold=" + rechargeGold + ", payPassword=***"
				+ ", usableSilver=" + usableSilver
				+ ", giftNum=" + giftNum + ", integral=" + integral
				+ ", jpoint=" + jpoint + ", firstWealthDoor=" + firstWealthDoor
				+ ", secondWealthDoor=" + secondWealthDoor + ", goldGiftFriendCum="
				+ goldGiftFriendCum + ", usableGoldCum=" + usableGoldCum
				+ ", withdrawGoldCum=" + withdrawGoldCum + ", rechargeGoldCum="
				+ rechargeGoldCum + ", usableSilverCum=" + usableSilverCum
				+ ", charismataCum=" + charismataCum + ", giftNumCum="
				+ giftNumCum + ", integralCum=" + integralCum + ", charismataLevel=" + charismataLevel 
				+ ", payPwdEnable=" + payPwdEnable + ", refereesId="
				+ refereesId + ", sina=" + sina + ", wx=" + wx + ", tencent="
				+ tencent + ", isBoss=" + isBoss + ", isABCpartner="
				+ isABCpartner + ", agreementStatus=" + agreementStatus
				+ ", voiceMotto=" + voiceMotto
				+ "]";
	}


}
