/*
 * Tests PromptController's auto-login banner using Robolectric's main-looper clock, and finds the
 * PromptView among the views held by the shadow WindowManager. The logining text is shown first.
 * The welcome text then replaces it in the same view, and the view is removed getMaxCount()
 * seconds after the welcome. Clicking the third child removes the banner and sends logout code 0
 * to the game's callback. GlobalVars.isPrompting follows whether the banner is attached.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.core.tip.PromptView;
import cn.uc.gamesdk.global.GameParamInfo;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * 自动登录提示条：欢迎提示替换登录中提示的文字，显示 getMaxCount() 秒后隐藏；欢迎提示上切换账号时隐藏并通知游戏退出登录
 */
@RunWith(RobolectricTestRunner.class)
public class PromptControllerTest {

	/**
	 * Globals, the UI entry config and a dispatcher registration are set before each test.
	 * setMaxCount(3) fixes the display time used by the timing checks at three seconds.
	 */
	@Before
	public void setUp() {
		GlobalVars.context = RuntimeEnvironment.getApplication();
		GlobalVars.gameParam = new GameParamInfo();
		RexConfCtrl.initUiHtmlEntryConf();
		CoreDispatcher.getInstance().register(GlobalVars.context, "Game", new SdkCallbackListener<Bundle, Bundle>() {
			public Bundle callback(int type, Bundle params) {
				return null;
			}
		}, null);
		PromptView.setMaxCount(3);
	}

	/**
	 * Pending main-looper messages are run first, so posted show or hide work has taken effect. It
	 * returns the first attached PromptView, or null when none is attached.
	 */
	private static PromptView prompt() {
		shadowOf(Looper.getMainLooper()).idle();
		WindowManager wm = (WindowManager) GlobalVars.context.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof PromptView) {
				return (PromptView) v;
			}
		}
		return null;
	}

	/**
	 * Child 1 is read as the TextView that holds the banner message.
	 */
	private static String text(PromptView view) {
		return ((TextView) view.getChildAt(1)).getText().toString();
	}

	@Test
	public void loginingThenWelcomeThenHidden() {
		// Starts at 1, so reading 0 later proves the logout callback ran with code 0.
		final int[] logout = { 1 };
		CpNotifier.setLogoutCallback(new UCCallbackListener<String>() {
			public void callback(int code, String msg) {
				logout[0] = code;
			}
		});
		PromptController.showLoginingPrompt("alice");
		PromptView view = prompt();
		assertEquals("正在登录：alice", text(view));
		// the game lets the user change account: no cancelling during the auto login
		assertEquals(View.GONE, view.getChildAt(2).getVisibility());
		assertTrue(GlobalVars.isPrompting);

		// Two seconds pass while the logining prompt is up. The checks after the welcome show that
		// the three seconds count from the welcome, not from the first prompt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		PromptController.showWelcomePrompt("alice");
		assertSame(view, prompt());
		assertEquals("欢迎回来，alice", text(view));
		assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());
		// shown for getMaxCount() seconds from the welcome
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertSame(view, prompt());
		// 2 + 1 = 3 seconds after the welcome, equal to getMaxCount(), so the view is gone and the
		// flag is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(prompt());
		assertFalse(GlobalVars.isPrompting);

		// changing account from the welcome: hidden at once, the game is told of the logout
		PromptController.showWelcomePrompt("bob");
		// Child 2 is hidden during logining and visible on the welcome. Clicking it is the account
		// switch, and the following prompt() call already finds no banner.
		prompt().getChildAt(2).performClick();
		assertNull(prompt());
		assertFalse(GlobalVars.isPrompting);
		assertEquals(0, logout[0]);
	}
}
