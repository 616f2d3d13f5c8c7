/*
 * Wraps one shared Gson instance to turn objects into JSON text and back.
 */
package com.dorvatix.growupkids.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {

	private static final Gson GSON = new Gson();

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}

	/**
	 * 空串或无法解析时返回null
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			// Only syntax errors become null; other exceptions reach the caller.
			return GSON.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
