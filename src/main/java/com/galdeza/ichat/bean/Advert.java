package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 广告位实体
 */
@Table(name="im_galdeza_advert")
public class Advert implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * 广告位置类型
	 */
	public static enum AdLocation {
		/**
		 * Names the ad slots. The adLocation field below holds an Integer, not one of these
		 * constants.
		 */
		CONVERSATION,//会话广告位
		GIFT_SEND,//礼物寄送广告位
		GIFT_MANAGER,//礼物管理
		WEALTH_MANAGER,//财富管理
		PARTNERS,//合作伙伴广告位
		INTEGRATIONMALL;//积分商城广告位
	}
	
	/**
	 * 图片
	 */
	@Column(name="adPic")
	private String adPic;
	
	/**
	 * 链接地址
	 */
	@Column(name="linkAdress")
	private String linkAdress;
	
	/**
	 * 广告位置
	 */
	@Column(name="adLocation")
	private Integer adLocation;

	/**
	 * @return adPic 图片
	 */
	public String getAdPic() {
		return adPic;
	}

	/**
	 * @param adPic 图片
	 */
	public void setAdPic(String adPic) {
		this.adPic = adPic;
	}

	/**
	 * @return linkAdress 链接地址
	 */
	public String getLinkAdress() {
		return linkAdress;
	}

	/**
	 * @param linkAdress 链接地址
	 */
	public void setLinkAdress(String linkAdress) {
		this.linkAdress = linkAdress;
	}

	/**
	 * @return adLocation 广告位置
	 */
	public Integer getAdLocation() {
		// Returns null until set. Nothing in this class converts between this Integer and
		// AdLocation.
		return adLocation;
	}

	/**
	 * @param adLocation 广告位置
	 */
	public void setAdLocation(Integer adLocation) {
		this.adLocation = adLocation;
	}

}
