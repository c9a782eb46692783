/*
 * One location-picker row: the current place or a nearby point, with its coordinates and a
 * selected flag.
 */
package com.galdeza.ichat.bean;

import com.baidu.mapapi.model.LatLng;

/**
 * 选择位置列表里的一项：当前位置（mylocate）或附近的一个地点（name、ads）
 */
public class MapPoiDataBean {
	public String mylocate;
	public String name;
	public String ads;
	public LatLng location;
	public boolean isselected;
}
