/*
 * Signs UTF-8 text with SHA1withRSA using a Base64-encoded PKCS#8 private key, and returns the
 * signature Base64-encoded. The key is decoded and parsed on every call.
 */
package cn.uc.gamesdk.core.util.security;

import cn.uc.gamesdk.core.security.Base64Codec;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名：SHA1withRSA，私钥为Base64编码的PKCS#8，签名结果为Base64
 */
public class RsaSigner {

	private static final String ALGORITHM = "SHA1withRSA";

	public String sign(String data, String privateKeyBase64) throws Exception {
		// A malformed key makes generatePrivate throw, and the exception passes to the caller
		// through the throws clause.
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64Codec.decode(privateKeyBase64)));
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initSign(key);
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		// The raw signature is as long as the key modulus before encoding, e.g. 128 bytes for a
		// 1024-bit key.
		return Base64Codec.encode(signature.sign());
	}
}
