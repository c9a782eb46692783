/*
 * Orders photos newest first by swapping the arguments to Long.compare on their creation times.
 */
package com.galdeza.ichat.comparator;

import com.galdeza.ichat.ui.trendcenter.circlefriend.PhotoItem;

import java.util.Comparator;

public class ChatImageDescComparator implements Comparator<PhotoItem> {
	@Override
	public int compare(PhotoItem arg0, PhotoItem arg1) {
		return Long.compare(arg1.getCreateTime(), arg0.getCreateTime());
	}
}
