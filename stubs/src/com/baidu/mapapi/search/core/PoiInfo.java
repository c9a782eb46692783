/*
 * Stand-in for the Baidu map SDK's place of interest (the SDK is not served): a named place and
 * its address and point.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public LatLng location;
}
