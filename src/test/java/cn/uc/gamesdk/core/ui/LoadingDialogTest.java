/*
 * Walks the shared loading dialog through a delayed hide, a cancelled hide and a release. show and
 * hide act on one dialog kept across calls, and hide only schedules the dismiss. cancelPending
 * drops a scheduled dismiss, and release lets it finish but makes the next show build a new
 * dialog.
 */
package cn.uc.gamesdk.core.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import cn.uc.gamesdk.global.GlobalVars;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @After
    public void tearDown() {
        // The dialog is kept statically, so it is dismissed after each test to keep a showing
        // dialog from carrying into the next one.
        LoadingDialog.dismiss();
    }

    /**
     * Sleeps 900 ms of real time, then runs what is queued on the main looper. The asserts after
     * each call expect a scheduled hide to have taken effect by then.
     */
    private static void waitPastDismissDelay() throws InterruptedException {
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hideIsDelayedAndCanBeCancelledReleaseStartsAfresh() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;

        LoadingDialog.show(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());

        // hide 延时隐藏
        LoadingDialog.hide(activity);
        // Still showing right after hide, because the dismiss waits for its delay.
        assertTrue(first.isShowing());
        waitPastDismissDelay();
        assertFalse(first.isShowing());

        // 同一单例再次显示；cancelPending 取消已安排的隐藏
        LoadingDialog.show(activity);
        assertSame(first, ShadowDialog.getLatestDialog());
        assertTrue(first.isShowing());
        LoadingDialog.hide(activity);
        LoadingDialog.cancelPending();
        waitPastDismissDelay();
        assertTrue(first.isShowing());

        // release 之后，已安排的隐藏照常完成，下次显示新建对话框
        LoadingDialog.hide(activity);
        LoadingDialog.release();
        waitPastDismissDelay();
        assertFalse(first.isShowing());
        LoadingDialog.show(activity);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
