/*
 * Stand-in for the Baidu map SDK's map state (the SDK is not served): the centre point and the
 * zoom level of a map view.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	boolean sameAs(MapStatus other) {
		return other != null && other.zoom == zoom && target != null && other.target != null
				&& other.target.latitude == target.latitude && other.target.longitude == target.longitude;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom = BaiduMap.DEFAULT_ZOOM;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
