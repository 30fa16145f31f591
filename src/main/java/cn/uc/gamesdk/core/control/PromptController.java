/*
 * Shows and times the top prompt bar during auto-login. Each show posts to the main thread,
 * cancels any pending hide, shows or updates a single PromptView, and schedules hideTask. hideTask
 * destroys the view and clears GlobalVars.isPrompting. The public show methods differ only in
 * their text and in whether the bar is the in-progress kind or the welcome kind.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.tip.PromptView;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 自动登录时屏幕顶部的提示条（PromptView）：“正在登录”提示（可切换账号）和登录成功后的欢迎提示。
 * 提示显示 PromptView.getMaxCount() 秒（服务端配置的自动登录 tips 显示时间，不大于 0 时为 DEFAULT_COUNT 秒）后隐藏，
 * 显示期间 GlobalVars.isPrompting 为 true。可从任意线程调用，视图在主线程操作
 */
public class PromptController {
	private static final String TAG = "PromptController";

	/** 当前的提示条，隐藏后为 null */
	private static PromptView promptView = null;

	private static final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			// Removes itself, so a hide run through hidePrompt also cancels the timed one.
			GlobalVars.globalHandler.removeCallbacks(hideTask);
			if (promptView != null) {
				promptView.destroy();
				promptView = null;
			}
			GlobalVars.isPrompting = false;
		}
	};

	public static void showLoginingPrompt(String account) {
		show("正在登录：" + account, true);
	}

	/**
	 * 游戏账号自动登录：不显示账号名
	 */
	public static void showUnnamedLoginingPrompt() {
		show("正在登录...", true);
	}

	public static void showQqLoginingPrompt(String nickName) {
		show("正在使用QQ账号 " + nickName + " 登录", true);
	}

	public static void showWelcomePrompt(String account) {
		show("欢迎回来，" + account, false);
	}

	public static void showUnnamedWelcomePrompt() {
		show("欢迎回来！", false);
	}

	public static void showQqWelcomePrompt(String nickName) {
		show("欢迎回来，QQ用户 " + nickName, false);
	}

	/**
	 * 账号类型与账号对不上时的欢迎提示
	 */
	public static void showFallbackWelcomePrompt() {
		show("登录成功，欢迎回来！", false);
	}

	/**
	 * 隐藏提示条
	 */
	public static void hidePrompt() {
		// Posted rather than run directly, so callers on any thread go through the main thread.
		GlobalVars.globalHandler.post(hideTask);
	}

	/**
	 * @param logining true 为“正在登录”提示（切换账号按钮取消自动登录）；false 为欢迎提示，
	 *                 “正在登录”提示还在时换为欢迎语（切换账号按钮退出登录）
	 */
	private static void show(final String message, final boolean logining) {
		GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
				Logger.debug(TAG, "show", message);
				GlobalVars.globalHandler.removeCallbacks(hideTask);
				// A visible bar has its text swapped for the welcome text instead of being
				// re-shown; otherwise the view is created once and reused.
				if (!logining && promptView != null && promptView.isShowing()) {
					promptView.postMessage(message);
				} else {
					if (promptView == null) {
						promptView = new PromptView(GlobalVars.context);
					}
					if (logining) {
						promptView.showWithSwitch(message);
					} else {
						promptView.showWithUserSwitch(message);
					}
				}
				// Set on every show; only hideTask clears it.
				GlobalVars.isPrompting = true;
				// Falls back to DEFAULT_COUNT when the configured count is 0 or negative. For
				// example, a count of 3 hides the bar 3000 ms after the latest show, because each
				// show resets the timer.
				int seconds = PromptView.getMaxCount() > 0 ? PromptView.getMaxCount() : PromptView.DEFAULT_COUNT;
				GlobalVars.globalHandler.postDelayed(hideTask, seconds * 1000L);
			}
		});
	}
}
