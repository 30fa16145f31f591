/*
 * Checks SdkPreference's login flags, its one-shot force-login flag, the last account by type, and
 * which values clearUserInfo resets while device-level ones such as channel id and si survive.
 * Robolectric gives each test fresh preferences, so the first assertions see defaults.
 */
package cn.uc.gamesdk.core.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkPreferenceTest {

    @Before
    public void setUp() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginStateRules() {
        // 默认自动登录；退出登录后不再自动登录，登录成功后恢复
        assertTrue(SdkPreference.isAutoLoginState());
        SdkPreference.setLoggedOut(true);
        // Logging out turns the state off while the stored auto-login choice stays on; after the
        // logout is cleared, turning auto-login off also turns the state off.
        assertFalse(SdkPreference.isAutoLoginState());
        assertTrue(SdkPreference.isAutoLogin());
        SdkPreference.setLoggedOut(false);
        SdkPreference.setAutoLogin(false);
        assertFalse(SdkPreference.isAutoLoginState());

        // 强制显示登录只对下一次登录有效
        SdkPreference.setForceShowLogin(true);
        assertTrue(SdkPreference.isForceShowLogin());
        // Reading the flag consumes it, so the second read returns false.
        assertFalse(SdkPreference.isForceShowLogin());

        // 上次登录的账号按类型取
        SdkPreference.setLastLoginUcAccount("uc_user");
        SdkPreference.setLastAccount("13800000000");
        // Type 0 gives the UC account and type 3 gives the other stored account.
        assertEquals("uc_user", SdkPreference.getLastAccountByType(0));
        assertEquals("13800000000", SdkPreference.getLastAccountByType(3));
    }

    @Test
    public void clearUserInfoKeepsDeviceValues() {
        SdkPreference.setChannelId("JY_1");
        SdkPreference.setSi("si-1");
        SdkPreference.setUserAccountType(301);
        SdkPreference.setQqAccessToken("token");
        SdkPreference.saveCmccLoginInfo("{}");
        SdkPreference.incrementRandomCount();
        SdkPreference.incrementRandomCount();
        // Two increments give 2; after the clear the count is back to 0.
        assertEquals(2, SdkPreference.getRandomCount());

        SdkPreference.clearUserInfo();

        assertEquals("JY_1", SdkPreference.getChannelId());
        assertTrue(SdkPreference.hasSi());
        assertEquals(0, SdkPreference.getUserAccountType());
        assertEquals("", SdkPreference.getQqAccessToken());
        assertNull(SdkPreference.getCmccLoginInfo());
        assertEquals(0, SdkPreference.getRandomCount());
    }
}
