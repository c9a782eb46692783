/*
 * Stand-in for the Baidu map SDK's map state change (the SDK is not served): the state a map is
 * to move to.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
