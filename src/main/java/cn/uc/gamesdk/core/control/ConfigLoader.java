package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.bridge.UiSettings;
import cn.uc.gamesdk.core.common.BackgroundExecutor;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.config.LoginFaceConfig;
import cn.uc.gamesdk.core.consts.UCLoginFaceType;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 初始化的最后一步（后台执行）：初始化界面资源，加载本地（或 assets 中）的系统配置，
 * 成功后通知游戏初始化成功，并向服务端请求最新的系统配置；本地没有系统配置时初始化失败
 */
public class ConfigLoader {
	private static final String TAG = "ConfigLoader";

	public static void load() {
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				if (LoginConfig.rexInitEnable) {
					RexConfCtrl.setRexConfigOption(GlobalVars.apiParams_RexConfigOption);
					LoginConfig.resourcesInitialized = RexConfCtrl.initUiHtmlEntryConf();
				}

				GlobalVars.initSucceeded = true;
				SystemConfigCtrl.loadSystemConfig();
				// 登录界面：游戏指定的优先，否则按服务端配置；未指定标准版时使用登录控件
				UCLoginFaceType face = UiSettings.loginFaceType != UCLoginFaceType.DEFAULT ? UiSettings.loginFaceType
						: LoginFaceConfig.faceType;
				GlobalVars.isUsingLoginWidget = face != UCLoginFaceType.USE_STANDARD;
				if (GlobalVars.initSucceeded) {
					Logger.log(TAG, "load", "初始化成功");
					CpNotifier.notifyInit(UCGameSDKStatusCode.SUCCESS, "初始化成功");
					SystemConfigCtrl.requestSystemConfigAsync();
				} else {
					Logger.warn(TAG, "load", "没有可用的系统配置，初始化失败");
					CpNotifier.notifyInit(UCGameSDKStatusCode.INIT_FAIL, "初始化失败");
				}
			}
		});
	}
}
