package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.global.GlobalVars;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ControlGuardTest {

    @Test
    public void callsBeyondTheLimitOfThePeriodAreRefusedPerApi() {
        GlobalVars.apiLimitPeriod = 10;
        GlobalVars.apiLimitCount = 2;

        assertTrue(ControlGuard.check("pay", ""));
        assertTrue(ControlGuard.check("pay", ""));
        assertFalse(ControlGuard.check("pay", ""));
        // 其他接口、同一接口的其他类别另行计数
        assertTrue(ControlGuard.check("notifyZone", ""));
        assertTrue(ControlGuard.check("pay", "business"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        assertFalse(ControlGuard.check("pay", ""));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(ControlGuard.check("pay", ""));
        assertTrue(ControlGuard.check("pay", ""));
        assertFalse(ControlGuard.check("pay", ""));
    }
}
