/*
 * Models a gift as a row of t_galdeza_gift and copies catalogue data between gift objects. setGift
 * copies every catalogue field except num, so an owned count survives a refresh of the other data.
 * The MyGift constructor builds on setGift, then sets keyId from giftId and num from the owned
 * count.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 礼物（旧版礼物商城的礼物表）
 */
@Table(name = "t_galdeza_gift")
public class Gift implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	private String keyId;

	@Column(name = "name")
	private String name;

	@Column(name = "icon")
	private String icon;

	@Column(name = "thumbIcon")
	private String thumbIcon;

	@Column(name = "categoryId")
	private String categoryId;

	/**
	 * 1 金币礼物，2 银币礼物，3 魅力值礼物
	 */
	@Column(name = "type")
	private String type;

	/**
	 * gold and silver are primitive doubles that default to 0, while charismata is a nullable
	 * Double whose getter turns null into 0.
	 */
	@Column(name = "gold")
	private double gold;

	@Column(name = "silver")
	private double silver;

	@Column(name = "charismata")
	private Double charismata;

	/**
	 * 拥有的个数（我的礼物）
	 */
	@Column(name = "num")
	private Integer num;

	public Gift() {
	}

	public Gift(MyGift myGift) {
		// setGift runs first because it also writes keyId; the two lines after it then override
		// keyId with the MyGift's giftId and add the count, which setGift never copies.
		setGift(myGift);
		keyId = myGift.getGiftId();
		num = myGift.getNum();
	}

	/**
	 * 取另一个礼物的资料（不含个数）
	 */
	public void setGift(Gift gift) {
		// A null source leaves this gift unchanged instead of throwing.
		if (gift == null)
			return;
		keyId = gift.keyId;
		name = gift.name;
		icon = gift.icon;
		thumbIcon = gift.thumbIcon;
		categoryId = gift.categoryId;
		type = gift.type;
		gold = gift.gold;
		silver = gift.silver;
		charismata = gift.charismata;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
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

	public String getThumbIcon() {
		return thumbIcon;
	}

	public void setThumbIcon(String thumbIcon) {
		this.thumbIcon = thumbIcon;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getGold() {
		return gold;
	}

	public void setGold(double gold) {
		this.gold = gold;
	}

	public double getSilver() {
		return silver;
	}

	public void setSilver(double silver) {
		this.silver = silver;
	}

	public Double getCharismata() {
		// Null becomes 0d, so callers can unbox without a null check; a set value such as 5.0
		// comes back unchanged.
		return charismata == null ? 0d : charismata;
	}

	public void setCharismata(Double charismata) {
		this.charismata = charismata;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}
}
