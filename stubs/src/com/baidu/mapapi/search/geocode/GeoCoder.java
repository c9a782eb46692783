/*
 * Stand-in for the Baidu map SDK's geocoder (the SDK is not served): a reverse lookup answers from
 * the point it was given. Android's own Geocoder names the address and the places near it when
 * the device has one that knows the point; otherwise the address is the point's latitude and
 * longitude written out, with no parts and no places. The answer arrives on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || option == null || option.location == null) {
			return false;
		}
		final ReverseGeoCodeResult result = describe(option.location);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	/** The answer for a point (also the address of a location fix). */
	public static ReverseGeoCodeResult describe(LatLng point) {
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = SearchResult.ERRORNO.NO_ERROR;
		result.location = point;
		result.poiList = new ArrayList<PoiInfo>();
		List<Address> found = lookUp(point);
		if (found.isEmpty()) {
			result.address = String.format(Locale.US, "%s%.5f° %s%.5f°", point.latitude >= 0 ? "北纬" : "南纬",
					Math.abs(point.latitude), point.longitude >= 0 ? "东经" : "西经", Math.abs(point.longitude));
			return result;
		}
		Address first = found.get(0);
		result.address = line(first);
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.province = first.getAdminArea();
		detail.city = first.getLocality();
		detail.district = first.getSubLocality();
		detail.street = first.getThoroughfare();
		detail.streetNumber = first.getSubThoroughfare();
		result.addressDetail = detail;
		for (Address a : found) {
			if (a.getFeatureName() == null) {
				continue;
			}
			PoiInfo poi = new PoiInfo();
			poi.name = a.getFeatureName();
			poi.address = line(a);
			poi.location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : point;
			result.poiList.add(poi);
		}
		return result;
	}

	private static List<Address> lookUp(LatLng point) {
		Context context = SDKInitializer.getContext();
		try {
			if (context != null && Geocoder.isPresent()) {
				List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(point.latitude, point.longitude, 10);
				if (list != null) {
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<Address>();
	}

	private static String line(Address a) {
		if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
			return a.getAddressLine(0);
		}
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(),
				a.getSubThoroughfare(), a.getFeatureName() }) {
			if (part != null && sb.indexOf(part) < 0) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
