/*
 * Turns a payment plugin result string into a JSON object of string values, with one entry for
 * each key=value segment.
 */
package cn.uc.gamesdk.core.alipay;

import cn.uc.gamesdk.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝插件结果解析: 结果串形如 resultStatus={9000};memo={};result={...}.
 */
public class BaseHelper {
	private static final String TAG = "BaseHelper";

	/**
	 * 把 key=value 用分隔符连接的串转为json, 值去掉外层的花括号
	 *
	 * @param str 结果串
	 * @param split 分隔符
	 */
	public static JSONObject string2JSON(String str, String split) {
		JSONObject json = new JSONObject();
		// String.split treats the separator as a regular expression, so a separator with special
		// meaning must be passed escaped.
		for (String item : str.split(split)) {
			int eq = item.indexOf('=');
			// A segment with no '=' or with '=' first (an empty key) is skipped, so stray
			// separators add no entries.
			if (eq <= 0) {
				continue;
			}
			String value = item.substring(eq + 1);
			// Only one outer pair of braces is removed: "{9000}" becomes "9000", while "9000" or
			// "{a" stay unchanged.
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			try {
				json.put(item.substring(0, eq), value);
			} catch (JSONException e) {
				Logger.error(TAG, "string2JSON", str, e);
			}
		}
		return json;
	}
}
