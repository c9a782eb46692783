/*
 * Holds one image key of a points-mall product, with a getter and setter and no logic.
 */
package com.galdeza.ichat.bean;

/**
 * 积分商品的一张图片（商品详情 jpointGoodPicList 的一项）。
 */
public class WbjIntegralGoodPic {

	/** 图片 key */
	private String goodsPic;

	public String getGoodsPic() {
		return goodsPic;
	}

	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}
}
