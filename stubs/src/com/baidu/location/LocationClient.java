/*
 * Stand-in for the Baidu location SDK's client (a device service in native code, not served): on
 * start and on each request it reports the device's newest known location from Android's
 * LocationManager to its listeners on the main thread, with the address the stand-in geocoder
 * gives for that point; with no known location it reports "no fix" (type 62, 0,0, no address).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setAK(String key) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			report();
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation fix = currentFix();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}

	private BDLocation currentFix() {
		Location newest = null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			for (String provider : manager.getAllProviders()) {
				try {
					Location l = manager.getLastKnownLocation(provider);
					if (l != null && (newest == null || l.getTime() > newest.getTime())) {
						newest = l;
					}
				} catch (SecurityException | IllegalArgumentException e) {
					// not allowed or not there: this provider gives nothing
				}
			}
		}
		if (newest == null) {
			return new BDLocation(0, 0, BDLocation.TypeCriteriaException, null);
		}
		int type = LocationManager.GPS_PROVIDER.equals(newest.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		String address = "all".equals(option.addrType)
				? GeoCoder.describe(new LatLng(newest.getLatitude(), newest.getLongitude())).getAddress() : null;
		return new BDLocation(newest.getLatitude(), newest.getLongitude(), type, address);
	}
}
