/*
 * Orders ranking entries by total fee from highest to lowest, breaking ties by ascending numeric
 * user id.
 */
package com.galdeza.ichat.ui.trendcenter.rankList;

import com.galdeza.ichat.bean.MostAttractiveBean;

import java.util.Comparator;

/**
 * 
 * 拿到数据后对富豪榜排行进行排序
 */
public class UserComparator implements Comparator<MostAttractiveBean>
{

	@Override
	public int compare(MostAttractiveBean left, MostAttractiveBean right) {
		// Fees are parsed on every call: fees 5 and 3 return -1, so 5 sorts first. A non-numeric
		// fee or id throws NumberFormatException during the sort.
		if (Float.parseFloat(left.getTotalFee()) > Float.parseFloat(right.getTotalFee())) {
			return -1;
		} else if (Float.parseFloat(left.getTotalFee()) == Float.parseFloat(right.getTotalFee())) {
			if (Integer.parseInt(left.getUserId()) > Integer.parseInt(right.getUserId())) {
				return 1;
			} else if (Integer.parseInt(left.getUserId()) == Integer.parseInt(right.getUserId())) {
				return 0;
			} else {
				return -1;
			}
		} else {
			return 1;
		}
	}
	
}
