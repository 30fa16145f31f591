/*
 * Checked exception thrown by Base64Codec.decode, carrying the platform's parse error as its
 * cause.
 */
package cn.uc.gamesdk.core.security;

/**
 * Base64解码失败：输入不是合法的Base64串
 */
public class Base64DecodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64DecodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
