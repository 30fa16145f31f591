/*
 * Checks ControlGuard's per-API rate limit, which is read from GlobalVars. Calls beyond the count
 * within one period are refused. Each API name and category pair is counted on its own. A new
 * period starts once the period has passed on the shadowed system clock.
 */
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
        // Saves the global limits so the finally block can restore them for other tests.
        int period = GlobalVars.apiLimitPeriod;
        int count = GlobalVars.apiLimitCount;
        // Allows at most 2 calls per 10 s period for each API and category pair.
        GlobalVars.apiLimitPeriod = 10;
        GlobalVars.apiLimitCount = 2;
        try {
            assertTrue(ControlGuard.check("guardedApi", ""));
            assertTrue(ControlGuard.check("guardedApi", ""));
            assertFalse(ControlGuard.check("guardedApi", ""));
            // 其他接口、同一接口的其他类别另行计数
            assertTrue(ControlGuard.check("otherApi", ""));
            assertTrue(ControlGuard.check("guardedApi", "business"));

            // At 9 s the period is still open and full; at 10 s it has passed, so two calls are
            // allowed again and the third is refused.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
            assertFalse(ControlGuard.check("guardedApi", ""));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            assertTrue(ControlGuard.check("guardedApi", ""));
            assertTrue(ControlGuard.check("guardedApi", ""));
            assertFalse(ControlGuard.check("guardedApi", ""));
        } finally {
            GlobalVars.apiLimitPeriod = period;
            GlobalVars.apiLimitCount = count;
        }
    }
}
