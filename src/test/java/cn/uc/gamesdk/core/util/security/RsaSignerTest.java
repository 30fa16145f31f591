/*
 * Checks RsaSigner against the JDK. A signature made from a Base64 PKCS#8 private key verifies as
 * SHA1withRSA over the UTF-8 bytes of the data with the matching public key. It fails for other
 * data, and a key that does not parse raises an exception.
 */
package cn.uc.gamesdk.core.util.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.core.security.Base64Codec;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsaSignerTest {

    @Test
    public void signatureVerifiesWithPublicKeyOnlyForSignedData() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // SignController 传入服务器下发的Base64私钥
        String privateKey = Base64Codec.encode(pair.getPrivate().getEncoded());

        String sign = new RsaSigner().sign("order=1&amount=6元", privateKey);

        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update("order=1&amount=6元".getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64Codec.decode(sign)));

        // Calling initVerify again resets the verifier for the second check, where only the amount
        // differs, 6 against 7.
        verifier.initVerify(pair.getPublic());
        verifier.update("order=1&amount=7元".getBytes("UTF-8"));
        assertFalse(verifier.verify(Base64Codec.decode(sign)));
    }

    @Test(expected = Exception.class)
    public void badKeyFails() throws Exception {
        // This is Base64 of plain text, so decoding succeeds but the bytes are no key.
        new RsaSigner().sign("data", Base64Codec.encode("not a key".getBytes("UTF-8")));
    }
}
