/*
 * Checks that UrlParamParser returns the parameter map stored in UrlParamStore for a URL's host,
 * ignoring path, query and fragment. It returns null when the domain appears only in the query or
 * the URL has no host.
 */
package cn.uc.gamesdk.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.uc.gamesdk.core.config.UrlParamStore;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlParamParserTest {

    @Test
    public void appendParamsAreThoseConfiguredForTheUrlsDomain() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", "");
        params.put("ch", "JY_1");
        // Clears the static store so entries left by other tests cannot match.
        UrlParamStore.clear();
        UrlParamStore.put("pay.uc.cn", params);

        assertEquals(params, UrlParamParser.parse("https://pay.uc.cn/order?id=1#top"));
        assertNull(UrlParamParser.parse("http://evil.cn/?u=pay.uc.cn"));
        assertNull(UrlParamParser.parse("javascript:void(0)"));
    }
}
