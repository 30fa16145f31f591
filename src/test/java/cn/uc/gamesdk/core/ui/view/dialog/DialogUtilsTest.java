/*
 * Checks that a notice dialog requested from a background thread is shown on the main thread as a
 * GameNoticeDialog sized from its config. The dialog holds a title, content and a button that
 * closes it.
 */
package cn.uc.gamesdk.core.ui.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.uc.gamesdk.core.ui.notice.GameNoticeDialog;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DialogUtilsTest {

    @Test
    public void noticeDialogShownOnMainThreadWithConfigSizes() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;
        RexConfCtrl.initUiHtmlEntryConf();

        // 从后台线程调用，在主线程显示
        Thread caller = new Thread(new Runnable() {
            public void run() {
                DialogUtils.showDialog(activity, "公告标题", "公告内容", 0);
            }
        });
        caller.start();
        caller.join();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GameNoticeDialog);
        assertTrue(dialog.isShowing());
        // Window size is 400 by 300 dp, converted for xhdpi by dipToPx.
        assertEquals(ScreenUtil.dipToPx(400), dialog.getWindow().getAttributes().width);
        assertEquals(ScreenUtil.dipToPx(300), dialog.getWindow().getAttributes().height);

        // The first child of the content frame holds the title at 0, the content at 1 and the
        // button at 2.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("公告标题", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("公告内容", ((TextView) content.getChildAt(1)).getText().toString());
        Button button = (Button) content.getChildAt(2);
        assertEquals(ScreenUtil.dipToPx(200), button.getLayoutParams().width);

        // 按钮关闭弹框
        button.performClick();
        assertTrue(!dialog.isShowing());
    }
}
