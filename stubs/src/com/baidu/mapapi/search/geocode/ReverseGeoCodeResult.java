/*
 * Stand-in for the Baidu map SDK's reverse geocoding result (the SDK is not served): the address
 * of a point, its parts and the places found near it.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	String address;
	LatLng location;
	AddressComponent addressDetail;
	List<PoiInfo> poiList;

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}
}
