/*
 * Singleton that tracks the Activity hosting SDK screens and the stack of WebBridge windows opened
 * on it. onWindowShown pushes a window, moving it to the top if it is already listed, and updates
 * the host Activity. exit and exitCurrent take windows off the list under the lock, then close
 * them on the main handler. Windows that closed on their own are pruned lazily whenever the top
 * window is looked up.
 */
package cn.uc.gamesdk.core.context;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.control.DataCleaner;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.IActivityControl;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 运行环境：SDK 界面所在的游戏 Activity，以及在它上面依次打开的 SDK 窗口（WebBridge）。
 * 窗口显示时登记，返回游戏时全部关闭，返回上一界面时关闭最上层的窗口
 */
public class SdkContext {
	private static final String TAG = "SdkContext";
	private static final SdkContext instance = new SdkContext();

	private Activity activity;
	/** 已显示的窗口，最后一个在最上层 */
	private final List<WebBridge> windows = new ArrayList<WebBridge>();

	public static SdkContext getInstance() {
		return instance;
	}

	/**
	 * 接收游戏转发的 Activity 回调的界面：实现了 IActivityControl 的 Activity 自身，SDK 界面此后显示在它上面
	 */
	public synchronized IActivityControl getActivityControl(Activity activity) {
		this.activity = activity;
		// Precondition: the Activity must implement IActivityControl, or the cast throws
		// ClassCastException after the Activity has already been recorded.
		return (IActivityControl) activity;
	}

	/**
	 * SDK 界面所在的 Activity；还没有时为 SDK 注册时的上下文
	 */
	public synchronized Context getContext() {
		return activity != null ? activity : GlobalVars.context;
	}

	/**
	 * 登录态失效：结束当前会话并清除用户数据，需要重新登录
	 */
	public void resetUserState() {
		GlobalVars.currentSid = "";
		GlobalVars.loginSucceeded = false;
		// Not synchronized: it touches only global login state and the data cleaner, never the
		// window list.
		DataCleaner.clean();
	}

	/**
	 * 窗口已加到 Activity 的窗口中
	 */
	public synchronized void onWindowShown(WebBridge window) {
		// Remove-then-add moves an already shown window to the top instead of listing it twice.
		windows.remove(window);
		windows.add(window);
		activity = window.getActivity();
	}

	/**
	 * 关闭所有 SDK 窗口，返回游戏
	 */
	public void exit() {
		final List<WebBridge> closing;
		// The list is copied and cleared under the lock, so windows registered after this call are
		// not closed by it.
		synchronized (this) {
			closing = new ArrayList<WebBridge>(windows);
			windows.clear();
		}
		GlobalVars.globalHandler.post(new Runnable() {
			public void run() {
				// Windows are closed from the top down, newest first.
				for (int i = closing.size() - 1; i >= 0; i--) {
					close(closing.get(i));
				}
			}
		});
	}

	/**
	 * 关闭最上层的 SDK 窗口，回到它下面的界面
	 */
	public void exitCurrent() {
		final WebBridge top;
		synchronized (this) {
			top = topWindow();
			if (top == null) {
				return;
			}
			windows.remove(top);
		}
		GlobalVars.globalHandler.post(new Runnable() {
			public void run() {
				close(top);
			}
		});
	}

	/**
	 * 重新加载最上层窗口的当前页面
	 */
	public void reload() {
		WebBridge top;
		synchronized (this) {
			top = topWindow();
		}
		// Does nothing when no window is showing or the top window has no current url.
		if (top != null && top.currentUrl != null) {
			top.loadUrl(top.currentUrl);
		}
	}

	/**
	 * 菜单键：通知页面（menubutton 事件），由页面处理
	 */
	public void onMenuKey(View view) {
		if (view instanceof WebView) {
			((WebView) view).loadUrl("javascript:try{bridge.fireDocumentEvent('menubutton');}catch(e){console.log(e);};");
		}
	}

	public synchronized void setUrlAccessAllowed(boolean allowed) {
		if (!allowed) {
			Logger.warn(TAG, "setUrlAccessAllowed", "页面地址不在信任域名内，已禁止访问");
		}
	}

	/**
	 * 游戏更新提示框显示：SDK 界面打开，通知游戏
	 */
	public void notifyUpdateShown() {
		CpNotifier.notifyEvent(UCGameSDKStatusCode.SDK_OPEN, "SdkOpen");
	}

	/**
	 * 游戏更新提示框关闭：SDK 界面关闭，通知游戏
	 */
	public void notifyUpdateDismissed() {
		CpNotifier.notifyEvent(UCGameSDKStatusCode.SDK_CLOSE, "SdkClose");
	}

	/** 最上层仍在显示的窗口，已自行关闭的窗口从登记中去掉 */
	private WebBridge topWindow() {
		// Windows that are no longer showing are dropped during the search, which changes the
		// list, so every caller holds the lock.
		for (int i = windows.size() - 1; i >= 0; i--) {
			WebBridge window = windows.get(i);
			if (window.isShowing()) {
				return window;
			}
			windows.remove(i);
		}
		return null;
	}

	private static void close(WebBridge window) {
		// Skips a window that is no longer showing, so a window closed elsewhere is not finished
		// or destroyed again.
		if (window.isShowing()) {
			window.finish();
			window.onDestroy();
		}
	}
}
