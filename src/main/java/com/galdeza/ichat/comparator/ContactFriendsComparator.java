/*
 * Orders friends by their first-letters string, with every "#" entry after all others.
 */
package com.galdeza.ichat.comparator;

import com.galdeza.ichat.bean.Friend;

import java.util.Comparator;

public class ContactFriendsComparator implements Comparator<Friend> { 
	 
	@Override
	public int compare(Friend o1, Friend o2) { 
		// "#" entries compare equal to each other; others use String order, so "A" comes before
		// "B" and both before "#".
		if (o1.getFirstLetters().equals("#") && !o2.getFirstLetters().equals("#")) { 
			return 1; 
		} else if (o1.getFirstLetters().equals("#") && o2.getFirstLetters().equals("#")) { 
			return 0; 
		} else if (!o1.getFirstLetters().equals("#") && o2.getFirstLetters().equals("#")) { 
			return -1; 
		} else { 
			return o1.getFirstLetters().compareTo(o2.getFirstLetters()); 
		} 
	} 
}
