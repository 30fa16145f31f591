/*
 * Builds a registration layout from a config with title, tip, confirm button, back button and
 * agreement all hidden. It then presses Enter in the second input and resets the layout; the test
 * passes when neither step throws.
 */
package cn.uc.gamesdk.core.ui.account;

import android.app.Activity;
import android.view.KeyEvent;

import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.core.ui.view.account.config.RegisterConfig;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterLayoutTest {

	/** 配置隐藏了确认按钮：输入框里按回车、重置界面都照常进行 */
	@Test
	public void enterKeyAndResetWithTheConfirmButtonHidden() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalVars.context = activity;
		RexConfCtrl.initUiHtmlEntryConf();
		RegisterConfig config = new RegisterConfig(-1, -1, 460, 405, "", "bg.9.png");
		config.logo.normalImage = "logo.png";
		config.title.visible = false;
		config.tip.visible = false;
		config.confirmButton.visible = false;
		config.backButton.visible = false;
		config.agreement.visible = false;
		config.update();
		RegisterLayout layout = new RegisterLayout(activity, 5, config);
		// The activity receives the layout's key callbacks, and this is set before the Enter key
		// is dispatched.
		layout.setKeyCallback(activity);
		// Sends Enter as ACTION_DOWN straight to the second input's view.
		layout.getSecondInput().getInputView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		layout.reset();
	}
}
