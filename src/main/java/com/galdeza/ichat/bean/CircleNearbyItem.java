/*
 * Subclasses CircleListItemInfo without adding any state or behaviour beyond its own
 * serialVersionUID.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleListItemInfo;

/**
 * 身边的圈
 */
public class CircleNearbyItem extends CircleListItemInfo {

	private static final long serialVersionUID = 5532266101316018591L;
}
