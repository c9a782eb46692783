/*
 * Bundles a map point as public fields (coordinates, zoom, picture size and text labels) with no
 * accessors, so callers read and assign the fields directly; toString prints them all.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

public class LoactionBean implements Serializable {

	/**
	 * Fixed at 1L; changing it breaks reading previously serialized instances.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 纬度
	 */
	public double latitude;
	/**
	 * 经度
	 */
	public double longitude;
	/**
	 * 地址
	 */
	public String location;
	/**
	 * 放大等级
	 */
	public float zoom;
	/**
	 * 图片 宽
	 */
	public int width;

	/**
	 * 图片高
	 */
	public int height;

	/**
	 * 地址位置 名称
	 */
	public String name;

	/**
	 * 地图截图路径
	 */
	public String image;
	
	/**
	 * 地图截图图标URL
	 */
	public String icon;

	@Override
	public String toString() {
		return "LoactionBean [latitude=" + latitude + ", longitude="
				+ longitude + ", location=" + location + ", zoom=" + zoom
				+ ", width=" + width + ", height=" + height + ", name=" + name
				+ ", image=" + image + ", icon=" + icon + "]";
	}
	
}
