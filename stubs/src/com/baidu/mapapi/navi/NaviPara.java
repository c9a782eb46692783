/*
 * Stand-in for the Baidu map SDK's navigation request (the SDK is not served): where a route
 * starts and ends.
 */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {
	public LatLng startPoint;
	public String startName;
	public LatLng endPoint;
	public String endName;
}
