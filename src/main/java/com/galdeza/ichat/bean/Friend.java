/*
 * Models a friend as a row of t_ichat_friend, mapping each annotated field to a column, and also
 * serves list and message code through MessageItemSource. Display helpers derive a shown name
 * (remark before name) and an uppercase index letter from pinyin via CharacterParser. Identity
 * rests on keyId alone: equals, hashCode and getId all read it, so two objects with the same keyId
 * count as one friend in sets and maps. toString emits fastjson JSON of the bean.
 */
package com.galdeza.ichat.bean;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.R;
import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;
import com.galdeza.ichat.util.CharacterParser;

import java.io.Serializable;

/**
 * 好友
 */
@Table(name = "t_ichat_friend")
public class Friend implements MessageItemSource, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key column; equality, hashing and getId() all depend on it, so changing it on an
	 * object already held in a HashSet or HashMap leaves that entry unreachable.
	 */
	@Id(name = "keyId")
	public String keyId;

	@Column(name = "account")
	public String account;

	@Column(name = "name")
	public String name;

	@Column(name = "icon")
	public String icon;

	/**
	 * 备注名
	 */
	@Column(name = "remark")
	public String remark;

	@Column(name = "friendGroupId")
	public String friendGroupId;

	@Column(name = "sex")
	private String sex;

	@Column(name = "phone")
	private String phone;

	@Column(name = "motto")
	private String motto;

	@Column(name = "voiceMotto")
	private String voiceMotto;

	@Column(name = "longitude")
	public String longitude;

	@Column(name = "latitude")
	public String latitude;

	@Column(name = "location")
	private String location;

	@Column(name = "birthday")
	private String birthday;

	@Column(name = "age")
	private Integer age;

	@Column(name = "constellation")
	private String constellation;

	@Column(name = "hobby")
	private String hobby;

	@Column(name = "job")
	private String job;

	@Column(name = "yearly")
	private String yearly;

	@Column(name = "provinceId")
	private String provinceId;

	@Column(name = "cityId")
	private String cityId;

	@Column(name = "backGroudPic")
	private String backGroudPic;

	@Column(name = "charmLv")
	private String charmLv;

	@Column(name = "charmLvName")
	private String charmLvName;

	@Column(name = "alipayAccount")
	private String alipayAccount;

	@Column(name = "sina")
	private String sina;

	@Column(name = "wx")
	private String wx;

	/**
	 * distance and difftime have no Column annotation, unlike the fields above, and the three
	 * fields after them carry none either.
	 */
	private String distance;
	private String difftime;

	/**
	 * 列表里是否选中
	 */
	public boolean select;
	/**
	 * A second selection flag, separate from select; each has its own getter and setter, and
	 * neither affects the other.
	 */
	private boolean selected;
	private int state;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setFriendGroupId(String friendGroupId) {
		this.friendGroupId = friendGroupId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMotto() {
		return motto;
	}

	public void setMotto(String motto) {
		this.motto = motto;
	}

	public String getVoiceMotto() {
		return voiceMotto;
	}

	public void setVoiceMotto(String voiceMotto) {
		this.voiceMotto = voiceMotto;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getYearly() {
		return yearly;
	}

	public void setYearly(String yearly) {
		this.yearly = yearly;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getBackGroudPic() {
		return backGroudPic;
	}

	public String getCharmLv() {
		return charmLv;
	}

	public void setCharmLv(String charmLv) {
		this.charmLv = charmLv;
	}

	public String getCharmLvName() {
		return charmLvName;
	}

	public void setCharmLvName(String charmLvName) {
		this.charmLvName = charmLvName;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	public String getSina() {
		return sina;
	}

	public void setSina(String sina) {
		this.sina = sina;
	}

	public String getWx() {
		return wx;
	}

	public void setWx(String wx) {
		this.wx = wx;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setDifftime(String difftime) {
		this.difftime = difftime;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 显示用的名字：有备注用备注，否则用昵称
	 */
	public String getNickName() {
		// An empty remark counts as absent: a remark of "" or null falls back to getName(), while
		// a remark "Tom" is returned as is.
		return remark != null && remark.length() > 0 ? remark : getName();
	}

	/**
	 * 显示名拼音的首字母（大写），不是字母时为 "#"
	 */
	public String getFirstLetters() {
		// Works from name only and ignores the remark, so a friend shown under a remark still
		// sorts by the pinyin of the name.
		String name = getName();
		// A null name short-circuits to an empty string, so CharacterParser is never called with
		// null.
		String pinyin = name == null ? "" : CharacterParser.getInstance().getSelling(name);
		// Takes the first pinyin character and uppercases it; for example, if getSelling returns
		// "zhangsan" the result is "Z". An empty or null pinyin yields "".
		String first = pinyin == null || pinyin.length() == 0 ? "" : pinyin.substring(0, 1).toUpperCase();
		// Anything outside A-Z, including "" or a leading digit such as "9", becomes "#", so the
		// result is always one of 27 values.
		return first.matches("[A-Z]") ? first : "#";
	}

	/**
	 * 排序用的字母，同 getFirstLetters()
	 */
	public String getSortLetters() {
		return getFirstLetters();
	}

	@Override
	public String getId() {
		// The MessageItemSource identity is the same keyId that equals uses.
		return getKeyId();
	}

	@Override
	public String getWebIcon() {
		return getIcon();
	}

	@Override
	public int getDefaultIconRID() {
		// Resource id of the built-in avatar drawable handed to MessageItemSource callers; it is
		// the same for every friend.
		return R.drawable.default_avatar;
	}

	/**
	 * 同一个 keyId 即同一个好友
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Friend) {
			String id = ((Friend) o).getKeyId();
			// Null-safe comparison: two friends whose keyIds are both null compare equal, and no
			// other field is consulted.
			return getKeyId() == null ? id == null : getKeyId().equals(id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null keyId hashes to 0, otherwise to the string's hash.
		return getKeyId() == null ? 0 : getKeyId().hashCode();
	}

	/**
	 * As JSON: Type101MessageHandler parses a Friend back from it.
	 */
	@Override
	public String toString() {
		// fastjson writes public fields and getter-backed properties, so derived getters such as
		// getNickName and getFirstLetters also appear as keys. Private fields without a getter,
		// such as provinceId and difftime, are left out.
		return JSON.toJSONString(this);
	}
}
