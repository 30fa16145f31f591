/*
 * True only when the array has at least two bytes, starting with 'm' then '9'; null gives false.
 */
package cn.uc.gamesdk.core.security;

/**
 * 检查下载数据的首块是否为m9加密数据（以"m9"两个字节开头）
 */
public class ByteChecker {

	public static boolean isEncrypted(byte[] head) {
		return head != null && head.length >= 2 && head[0] == 'm' && head[1] == '9';
	}
}
