/*
 * Produces lowercase hex MD5 and SHA-1 digests, and encrypts or decrypts text through AesCipher
 * under one fixed built-in key. Text is always turned into UTF-8 bytes first, so a digest matches
 * one computed elsewhere only if that side also uses UTF-8. newDigest turns a missing algorithm
 * into an unchecked error, and toHex renders each byte as two hex characters.
 */
package cn.uc.gamesdk.core.security;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要与本地加密：MD5/SHA-1十六进制摘要；打包参数文件（UCGameConfig.ini每行）和SD卡渠道文件的
 * 加密，为内置密钥的AES，密文再由调用方做Base64
 */
public class DigestUtil {

	/** 打包参数和渠道文件的内置AES密钥 */
	private static final byte[] LOCAL_KEY = "UCGameSdkPackKey".getBytes(StandardCharsets.UTF_8);

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 字符串UTF-8字节的MD5，32位小写十六进制
	 */
	public static String md5(String text) {
		MessageDigest md = newDigest("MD5");
		return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * 流内容的MD5（不关闭流），流为null或读取失败时为null
	 */
	public static String md5(InputStream in) {
		if (in == null) {
			return null;
		}
		MessageDigest md = newDigest("MD5");
		byte[] buffer = new byte[4096];
		int len;
		try {
			// Reads 4096-byte chunks until end of stream. The stream is left open and positioned
			// at its end, so a caller that wants to read it again must reset or reopen it.
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
		} catch (IOException e) {
			return null;
		}
		return toHex(md.digest());
	}

	/**
	 * 字符串UTF-8字节的SHA-1，40位小写十六进制
	 */
	public static String digest(String text) {
		MessageDigest md = newDigest("SHA-1");
		return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * 以UTF-8把文件内容还原为文本
	 */
	public static String decode(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	public static byte[] encrypt(String text) throws GeneralSecurityException {
		return AesCipher.encrypt(text.getBytes(StandardCharsets.UTF_8), LOCAL_KEY);
	}

	public static String decrypt(byte[] data) throws GeneralSecurityException {
		return new String(AesCipher.decrypt(data, LOCAL_KEY), StandardCharsets.UTF_8);
	}

	private static MessageDigest newDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// MD5和SHA-1是每个Java平台都必须提供的算法
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Emits the high nibble, then the low one. Masking with 0xf drops sign extension, so
			// byte -1 (0xff) becomes "ff".
			out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
			out[i * 2 + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(out);
	}
}
