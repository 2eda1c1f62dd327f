/*
 * Thin static wrappers around one shared Gson instance for converting objects to and from JSON.
 */
package app.device.utils;

import com.google.gson.Gson;

public class JsonHelper {
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
