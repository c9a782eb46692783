/*
 * Orders comments oldest first by the natural order of their timestamps.
 */
package com.galdeza.ichat.comparator;

import com.galdeza.ichat.bean.Comment;

import java.util.Comparator;

public class PublishTimeAscComparator implements Comparator<Comment> {
	@Override
	public int compare(Comment arg0, Comment arg1) {
		return arg0.timestamp.compareTo(arg1.timestamp);
	}
}
