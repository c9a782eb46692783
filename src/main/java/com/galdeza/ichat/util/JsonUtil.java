/*
 * Parses JSON text into one object or a list with fastjson. Null or empty text gives null instead
 * of reaching the parser.
 */
package com.galdeza.ichat.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON 与对象互转
 */
public class JsonUtil {

	public static <T> T toObject(String json, Class<T> clazz) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		return JSON.parseObject(json, clazz);
	}

	public static <T> List<T> toObjectList(String json, Class<T> clazz) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		return JSON.parseArray(json, clazz);
	}
}
