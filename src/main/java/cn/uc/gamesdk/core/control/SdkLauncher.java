/*
 * Registers the close callback for a menu feature and checks that the feature exists in the login
 * config, reporting FAIL through that callback when it does not.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.pay.config.LoginConfig;

/**
 * 悬浮菜单进入SDK功能前的准备：登记功能界面关闭时的回调，并确认该功能有界面入口
 */
public class SdkLauncher {
	private static final String TAG = "SdkLauncher";

	/**
	 * @param business 功能（业务）名
	 * @param listener 界面关闭时的回调
	 * @return 功能有界面入口时为true；没有时以 -2 回调 listener 并返回false
	 */
	public static boolean prepare(String business, UCCallbackListener<String> listener) {
		// Registered before the check, so the error notice below reaches this listener.
		CpNotifier.setBusinessCallback(business, listener);
		if (!LoginConfig.hasBusiness(business)) {
			Logger.warn(TAG, "prepare", "业务功能不存在!业务(" + business + ")");
			CpNotifier.notifyBusinessError(business, UCGameSDKStatusCode.FAIL, "业务功能不存在!");
			return false;
		}
		return true;
	}
}
