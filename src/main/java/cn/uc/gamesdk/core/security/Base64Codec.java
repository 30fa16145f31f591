/*
 * Converts between bytes and Base64 text with android.util.Base64. encode emits one unwrapped
 * line, and decode turns the platform's IllegalArgumentException into the checked
 * Base64DecodeException.
 */
package cn.uc.gamesdk.core.security;

import android.util.Base64;

/**
 * Base64编解码（android.util.Base64，编码结果不换行）
 */
public class Base64Codec {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 非Base64字符（如换行）跳过
	 *
	 * @throws Base64DecodeException 输入被截断或填充（=）不对
	 */
	public static byte[] decode(String text) throws Base64DecodeException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecodeException("invalid Base64 input (length " + text.length() + ")", e);
		}
	}
}
