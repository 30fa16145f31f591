/*
 * Static steps run around logout: prepareLogout clears the login config, and dismissAll resets the
 * login layouts, exits the SDK context and dismisses the loading dialog, in that order.
 */
package cn.uc.gamesdk.core.ui;

import cn.uc.gamesdk.core.context.SdkContext;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.ui.widget.login.LayoutManager;

/**
 * SDK 自己的界面（登录控件、网页窗口、加载框）在退出登录时的处理
 */
public class ViewController {

	/**
	 * 退出登录前：结束进行中的登录流程，之后游戏可再次登录
	 */
	public static void prepareLogout() {
		LoginConfig.clear();
	}

	/**
	 * 关闭 SDK 的所有界面（在主线程调用）
	 */
	public static void dismissAll() {
		LayoutManager.reset();
		SdkContext.getInstance().exit();
		LoadingDialog.dismiss();
	}
}
