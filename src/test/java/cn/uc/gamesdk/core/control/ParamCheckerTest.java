/*
 * Checks ParamChecker's input validation. A payment passes with 255 characters of custom info and
 * is refused at 256, with a negative amount, or with NaN. checkZone returns false and appends one
 * message per empty or null field to the caller's StringBuilder.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.global.PaymentInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamCheckerTest {

    @Test
    public void paymentWithNegativeAmountOrLongCustomInfoIsRefused() {
        PaymentInfo info = new PaymentInfo();
        // 255 characters is the longest custom info accepted here; appending one more character
        // below gives 256, which is refused.
        char[] custom = new char[255];
        Arrays.fill(custom, 'x');
        info.setCustomInfo(new String(custom));
        assertTrue(ParamChecker.checkPayment(info));

        info.setCustomInfo(info.getCustomInfo() + "x");
        assertFalse(ParamChecker.checkPayment(info));

        // Custom info is emptied so the next refusals can come only from the amount.
        info.setCustomInfo("");
        info.setAmount(-0.01f);
        assertFalse(ParamChecker.checkPayment(info));
        // NaN is tested separately because every ordered comparison with NaN is false, so a plain
        // "less than zero" test would not catch it.
        info.setAmount(Float.NaN);
        assertFalse(ParamChecker.checkPayment(info));
    }

    @Test
    public void zoneRefusedForEachEmptyField() {
        StringBuilder sb = new StringBuilder();
        assertTrue(ParamChecker.checkZone("s1", "r1", "name", sb));
        assertEquals("", sb.toString());

        // The same builder is reused, so messages accumulate. The null zone and the empty role
        // name each add one, in argument order. The non-empty roleId adds nothing.
        assertFalse(ParamChecker.checkZone(null, "r1", "", sb));
        assertEquals("zoneName为空; roleName为空; ", sb.toString());
        // A fresh builder isolates the message for an empty roleId.
        StringBuilder roleIdOnly = new StringBuilder();
        assertFalse(ParamChecker.checkZone("s1", "", "name", roleIdOnly));
        assertEquals("roleId为空; ", roleIdOnly.toString());
    }
}
