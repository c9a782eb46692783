/*
 * Two list helpers: removing duplicates while keeping first-seen order, and cutting a list into
 * fixed-size pages.
 */
package com.galdeza.ichat.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 列表工具
 */
public class ListUtils {

	/**
	 * 去掉重复的元素（按 equals/hashCode），保持先出现的顺序
	 */
	public static <T> List<T> removeRepeat(List<T> list) {
		if (list == null) {
			return null;
		}
		// The LinkedHashSet keeps the first occurrence in order, so [a, b, a, c] becomes [a, b,
		// c].
		return new ArrayList<T>(new LinkedHashSet<T>(list));
	}

	/**
	 * 按每份 size 个切成几份（表情分页）
	 */
	public static <T> List<List<T>> splitList(List<T> list, int size) {
		List<List<T>> result = new ArrayList<List<T>>();
		if (list == null || size <= 0) {
			return result;
		}
		for (int i = 0; i < list.size(); i += size) {
			// Each page is copied out of subList so that it does not depend on the source list.
			// For example, 10 items with size 4 give pages of 4, 4 and 2.
			result.add(new ArrayList<T>(list.subList(i, Math.min(i + size, list.size()))));
		}
		return result;
	}
}
