/*
 * Stand-in for the Baidu map SDK's info window (the SDK is not served): a view shown above a
 * point of the map; a tap on it goes to the listener.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;
	final LatLng position;

	public InfoWindow(View view, LatLng position, final OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
		if (listener != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onInfoWindowClick();
				}
			});
		}
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
