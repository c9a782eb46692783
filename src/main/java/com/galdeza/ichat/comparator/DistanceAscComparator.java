/*
 * Orders friends by rising distance from the user given to the constructor, computed from parsed
 * longitude and latitude strings.
 */
package com.galdeza.ichat.comparator;

import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.util.AppTools;

import java.util.Comparator;

public class DistanceAscComparator implements Comparator<Friend> {
	User _self;
	@Override
	public int compare(Friend arg0, Friend arg1) {
		// Infinity stays as the distance when parsing or the distance call throws, so friends with
		// unreadable coordinates sort last; if the user's own coordinates fail, every friend ties.
		double distance0 = Double.POSITIVE_INFINITY;
		double distance1 = Double.POSITIVE_INFINITY;
		try {
			// The user's coordinates are parsed again on each comparison.
			distance0 = AppTools.getDistance(Double.parseDouble(_self.longitude), Double.parseDouble(_self.latitude), Double.parseDouble(arg0.longitude), Double.parseDouble(arg0.latitude));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			distance1 = AppTools.getDistance(Double.parseDouble(_self.longitude), Double.parseDouble(_self.latitude), Double.parseDouble(arg1.longitude), Double.parseDouble(arg1.latitude));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return Double.compare(distance0, distance1);
	}
	public DistanceAscComparator(User self) {
		_self = self;
	}
}
