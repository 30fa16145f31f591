/*
 * Null-tolerant string checks, truncation and URL helpers. isEmpty underlies both isNotEmpty and
 * isStaticPassword.
 */
package cn.uc.gamesdk.core.util;

import android.webkit.URLUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 字符串工具：判空、比较、截断和URL判断
 */
public class StringUtils {

	/**
	 * 字符串为null或长度为0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 字符串为null或只含空白字符
	 */
	public static boolean isBlank(String str) {
		// trim removes only characters up to U+0020, so a string of other whitespace, such as
		// full-width spaces, is not blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 两个字符串是否相同，两者都为null时也视为相同
	 */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 超过maxLength个字符时截断并在末尾加上suffix，null返回空串
	 */
	public static String truncate(String str, int maxLength, String suffix) {
		if (str == null) {
			return "";
		}
		if (str.length() <= maxLength) {
			return str;
		}
		// Example: truncate("abcdef", 3, "...") gives "abc...", so the result can exceed maxLength
		// by the suffix length. maxLength must not be negative, or substring throws.
		return str.substring(0, maxLength) + suffix;
	}

	/**
	 * 取URL中的主机名
	 */
	public static String getHost(String url) throws MalformedURLException {
		// Input without a known protocol makes the URL constructor throw MalformedURLException,
		// which reaches the caller.
		return new URL(url).getHost();
	}

	/**
	 * 是否为http或https地址
	 */
	public static boolean isUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

	/**
	 * 服务器返回的密码是否为静态密码：后台只在账号使用随机密码时下发密码，为空则是用户自己的静态密码
	 */
	public static boolean isStaticPassword(String password) {
		return isEmpty(password);
	}
}
