/*
 * Extends Gift with its own giftId key for the owned-gift table. It overrides setGift so that
 * passing in gift details also fills giftId from the gift's keyId when no id is set yet.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

/**
 * 我的礼物：礼物 id 和拥有的个数；礼物资料在 setGift 之前为空（getType() == null）
 */
@Table(name = "t_galdeza_my_gift")
public class MyGift extends Gift {
	private static final long serialVersionUID = 1L;

	@Id(name = "giftId")
	private String giftId;

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	@Override
	public void setGift(Gift gift) {
		super.setGift(gift);
		// An id set earlier is kept, so setGiftId before setGift wins. A null gift leaves giftId
		// unchanged.
		if (gift != null && giftId == null)
			giftId = gift.getKeyId();
	}
}
