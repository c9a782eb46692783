/*
 * Stand-in for the Baidu map SDK's forward geocoding result (the SDK is not served). The stand-in
 * geocoder answers reverse lookups only, so none is ever handed out.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
