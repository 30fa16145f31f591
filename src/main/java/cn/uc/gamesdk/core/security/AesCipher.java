/*
 * Wraps AES/ECB/PKCS5Padding encryption and decryption of byte arrays. Both public methods go
 * through run, which creates a new Cipher on each call, so calls share no cipher state.
 */
package cn.uc.gamesdk.core.security;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（AES/ECB/PKCS5Padding），密钥长度16、24或32字节
 */
public class AesCipher {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] run(int mode, byte[] data, byte[] key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		// Padding always adds bytes up to the next multiple of 16: 20 bytes of data become 32, and
		// exactly 16 become 32.
		return cipher.doFinal(data);
	}
}
