/*
 * Drives the login captcha dialog under Robolectric at xhdpi. The first test builds the dialog
 * directly and checks its pixel sizes, that submit is disabled while loading and after a failed
 * fetch and enabled once an image is set, the value passed to the callback, and cancel on back.
 * The second test opens the dialog through RegisterService.showCaptcha and closes it through
 * CaptchaCtrl.cancelCaptcha. Both tests set GlobalVars.context and load the UI config through
 * RexConfCtrl before any dialog is built.
 */
package cn.uc.gamesdk.core.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.control.CaptchaCtrl;
import cn.uc.gamesdk.core.login.RegisterService;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class LoginCaptchaDialogTest {

    @Test
    public void sizesFromStylesAndSubmitFollowsCaptcha() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;
        RexConfCtrl.initUiHtmlEntryConf();
        // Slot 0 receives the result code and slot 1 the submitted text; slot 0 stays null until
        // the callback runs.
        final Object[] result = new Object[2];
        // The test expects the image fetch from this URL to fail, which the failure tip checked
        // below confirms.
        LoginCaptchaDialog dialog = new LoginCaptchaDialog(activity, CaptchaType.Reg,
                "http://127.0.0.1:1/captcha", new UniversalCallback<String>() {
                    @Override
                    public void callback(Integer code, String value) {
                        result[0] = code;
                        result[1] = value;
                    }
                });
        dialog.show();
        assertTrue(dialog.isShowing());

        // 样式中的dp尺寸换算为像素（xhdpi 下为两倍）
        assertEquals(ScreenUtil.dipToPx(380), dialog.submitButton.getLayoutParams().width);
        // xhdpi has density 2, so 380 dp becomes 380 × 2 = 760 px; the literal pins the conversion
        // itself rather than only agreement with dipToPx.
        assertEquals(760, dialog.submitButton.getLayoutParams().width);
        assertEquals(ScreenUtil.dipToPx(130), dialog.captchaView.getLayoutParams().width);
        // The captcha view's first child is a row holding the status tip at index 0 and the
        // refresh button at index 1.
        Button refresh = (Button) ((LinearLayout) dialog.captchaView.getChildAt(0)).getChildAt(1);
        assertEquals(ScreenUtil.dipToPx(36), refresh.getLayoutParams().width);
        assertEquals(ScreenUtil.dipToPx(430), dialog.getWindow().getAttributes().width);

        // 加载中不可提交；取图失败后显示失败、仍不可提交
        assertTrue(dialog.isLoading());
        assertFalse(dialog.submitButton.isEnabled());
        // Polls up to 100 times at 50 ms, about 5 s in all, and idles the main looper each time so
        // a fetch result posted from the background can be handled.
        for (int i = 0; i < 100 && dialog.isLoading(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isLoading());
        assertFalse(dialog.submitButton.isEnabled());
        TextView tip = (TextView) ((LinearLayout) dialog.captchaView.getChildAt(0)).getChildAt(0);
        assertEquals("获取失败", tip.getText().toString());

        // 取到图片后可提交：空输入不回调，有输入时回调提交的值
        dialog.setCaptchaImage(new ColorDrawable(0));
        assertTrue(dialog.submitButton.isEnabled());
        // With empty input the click produces no callback, so result[0] is still null.
        dialog.submitButton.performClick();
        assertNull(result[0]);
        // Surrounding spaces are trimmed before submit, so this input arrives as ab12.
        dialog.inputField.setText(" ab12 ");
        dialog.submitButton.performClick();
        assertEquals(CaptchaDialog.RESULT_SUBMIT, result[0]);
        assertEquals("ab12", result[1]);

        // 返回键取消
        dialog.onBackPressed();
        assertEquals(CaptchaDialog.RESULT_CANCEL, result[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void captchaFlowEndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;
        RexConfCtrl.initUiHtmlEntryConf();
        RegisterService.showCaptcha(CaptchaType.Login, activity, "tester", new UniversalCallback<String>() {
            @Override
            public void callback(Integer code, String value) {
            }
        });
        // Runs the posted work so the dialog is shown before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginCaptchaDialog && dialog.isShowing());
        // 登录成功或非验证码错误时，登录流程以 cancelCaptcha 结束
        CaptchaCtrl.cancelCaptcha();
        // The dismissal is posted to the main looper, so the looper must idle before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
