/*
 * Stand-in for the Baidu map SDK's overlay description (the SDK is not served): what a map view
 * draws over the map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
