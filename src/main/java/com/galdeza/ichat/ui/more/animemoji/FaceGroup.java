package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 表情包（服务器的表情包列表的一项），本地存一份，记着是否已购买、已下载。
 */
@Table(name = "t_ichat_faceGroup")
public class FaceGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	private int keyId;
	@Column(name = "name")
	private String name;
	@Column(name = "icon")
	private String icon;
	/** 简介 */
	@Column(name = "summary")
	private String summary;
	/**
	 * status is a raw int whose values this class does not interpret.
	 */
	@Column(name = "status")
	private int status;
	/**
	 * updateTime and tradeTime are longs kept as stored; nothing here converts them to dates.
	 */
	@Column(name = "updateTime")
	private long updateTime;
	/** 价格 */
	@Column(name = "amount")
	private int amount;
	/** 1 银币，2 金币 */
	@Column(name = "payment")
	private int payment;
	/** 1 已购买 */
	@Column(name = "isBuy")
	private int isBuy;
	/** 1 已下载 */
	@Column(name = "isDownload")
	private int isDownload;
	/** 购买时间 */
	@Column(name = "tradeTime")
	private long tradeTime;
	@Column(name = "picture")
	private String picture;
	@Column(name = "detail")
	private String detail;
	/** 版权 */
	@Column(name = "copyRight")
	private String copyRight;

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getPayment() {
		return payment;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(int isBuy) {
		// Stored as given; nothing here limits it to 0 or 1.
		this.isBuy = isBuy;
	}

	/** 1 已下载 */
	public int isDownload() {
		return isDownload;
	}

	/**
	 * Takes the int directly, unlike CollectionFace.setUpLoad, so the caller supplies 1 or 0.
	 */
	public void setDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public long getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(long tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getCopyRight() {
		return copyRight;
	}

	public void setCopyRight(String copyRight) {
		this.copyRight = copyRight;
	}
}
