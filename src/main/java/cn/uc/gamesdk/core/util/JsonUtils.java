/*
 * Null-tolerant readers over org.json. Each returns the default when the object is null, and
 * otherwise defers to the matching opt method.
 */
package cn.uc.gamesdk.core.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON取值工具：对象为null、字段缺失、为null或类型不符时返回默认值
 */
public class JsonUtils {

	public static String getString(JSONObject json, String key, String defaultValue) {
		// isNull also catches a JSON null value, which optString would otherwise return as the
		// text "null".
		if (json == null || json.isNull(key)) {
			return defaultValue;
		}
		return json.optString(key, defaultValue);
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		if (json == null) {
			return defaultValue;
		}
		// optInt also returns the default for missing or non-numeric values, and it parses numeric
		// strings, so "12" becomes 12.
		return json.optInt(key, defaultValue);
	}

	public static JSONArray getJsonArray(JSONObject json, String key, JSONArray defaultValue) {
		// A value present but not an array gives null from optJSONArray, which then falls back to
		// the default.
		JSONArray array = json == null ? null : json.optJSONArray(key);
		return array == null ? defaultValue : array;
	}
}
