package cn.uc.gamesdk.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Test;

public class DigestUtilTest {

    @Test
    public void digestsMatchKnownValues() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.md5("abc"));
        // SignController 用 md5(data + key)，中文按UTF-8
        assertEquals("aed1dfbc31703955e64806b799b67645", DigestUtil.md5("中"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtil.digest("abc"));
        // 大于一个缓冲区的流与同内容字符串的MD5相同
        char[] big = new char[10000];
        Arrays.fill(big, 'x');
        String text = new String(big);
        assertEquals(DigestUtil.md5(text),
                DigestUtil.md5(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void md5OfMissingOrBrokenStreamIsNull() {
        assertNull(DigestUtil.md5((InputStream) null));
        assertNull(DigestUtil.md5(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        }));
    }

    @Test
    public void packParamEncryptionRoundTrips() throws Exception {
        byte[] cipher = DigestUtil.encrypt("channelId=JY_2");
        assertFalse(new String(cipher, StandardCharsets.ISO_8859_1).contains("JY_2"));
        assertEquals(16, cipher.length);
        assertEquals("channelId=JY_2", DigestUtil.decrypt(cipher));
        assertEquals("渠道", DigestUtil.decrypt(DigestUtil.encrypt("渠道")));
    }

    @Test(expected = GeneralSecurityException.class)
    public void decryptRejectsDataNotEncryptedWithTheKey() throws Exception {
        DigestUtil.decrypt("plain text, not a cipher".getBytes(StandardCharsets.UTF_8));
    }
}
