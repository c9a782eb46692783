/*
 * Gson exclusion strategy that skips fields whose names appear in the given array, comparing names
 * exactly and with case. It never skips whole classes.
 */
package com.galdeza.ichat.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson 序列化时跳过给定名字的字段
 */
public class SetterExclusionStrategy implements ExclusionStrategy {

	private final String[] fields;

	public SetterExclusionStrategy(String[] fields) {
		this.fields = fields;
	}

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		if (fields != null) {
			for (String name : fields) {
				// A null array skips nothing; otherwise the first exact name match skips the
				// field.
				if (name.equals(f.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
