/*
 * Encodes the UTF-8 bytes of text as Base64 through Base64Codec; a null text throws
 * NullPointerException.
 */
package cn.uc.gamesdk.core.util;

import cn.uc.gamesdk.core.security.Base64Codec;

import java.nio.charset.StandardCharsets;

/**
 * 上传内容编码：文本按UTF-8转为Base64
 */
public class EncodeUtil {

	public static String encode(String text) {
		return Base64Codec.encode(text.getBytes(StandardCharsets.UTF_8));
	}
}
