/*
 * Stand-in for the Baidu map SDK's point of interest on the map (the SDK is not served). The
 * stand-in map draws no points of interest of its own, so none is ever handed out.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
}
