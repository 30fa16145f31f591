/*
 * Runs the last init step on a background thread: optional UI resource setup, loading the stored
 * system config, and fetching that config from the server first when it lacks a login server
 * address. It then chooses login-widget mode and reports init success or failure to the game. On
 * success it also refreshes the config asynchronously, but only if no synchronous fetch happened,
 * and checks for a game update.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.bridge.UiSettings;
import cn.uc.gamesdk.core.common.BackgroundExecutor;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.config.LoginFaceConfig;
import cn.uc.gamesdk.core.consts.UCLoginFaceType;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 初始化的最后一步（后台执行）：初始化界面资源，加载本地（或 assets 中）的系统配置，其中没有登录地址时先向服务端请求，
 * 成功后通知游戏初始化成功，向服务端请求最新的系统配置，并检查游戏有无新版本；没有带登录地址的系统配置时初始化失败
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

				// Success is assumed here; only the synchronous fetch branch below can turn it
				// false.
				GlobalVars.initSucceeded = true;
				SystemConfigCtrl.loadSystemConfig();
				// 本地配置没有登录地址（如首次安装时 assets 中的配置）：先向服务端取得系统配置，取不到时初始化失败
				boolean requested = ServerUrls.getServerUrl("ucid").isEmpty();
				// requested also suppresses the async refresh later, so the server is asked once
				// per init.
				if (requested) {
					SystemConfigCtrl.requestSystemConfig();
					GlobalVars.initSucceeded = !ServerUrls.getServerUrl("ucid").isEmpty();
				}
				// 登录界面：游戏指定的优先，否则按服务端配置；未指定标准版时使用登录控件
				UCLoginFaceType face = UiSettings.loginFaceType != UCLoginFaceType.DEFAULT ? UiSettings.loginFaceType
						: LoginFaceConfig.faceType;
				GlobalVars.isUsingLoginWidget = face != UCLoginFaceType.USE_STANDARD;
				if (GlobalVars.initSucceeded) {
					Logger.log(TAG, "load", "初始化成功");
					CpNotifier.notifyInit(UCGameSDKStatusCode.SUCCESS, "初始化成功");
					if (!requested) {
						SystemConfigCtrl.requestSystemConfigAsync();
					}
					checkGameUpdate();
				} else {
					Logger.warn(TAG, "load", "没有可用的系统配置，初始化失败");
					CpNotifier.notifyInit(UCGameSDKStatusCode.INIT_FAIL, "初始化失败");
				}
			}
		});
	}

	/**
	 * 游戏有新版本时在主线程提示更新（system.game.check 应答 update：0 没有，1 有，2 须更新；url 为安装包地址）
	 */
	private static void checkGameUpdate() {
		final SdkResponse response = UpdateGameCtrl.checkGameUpdate();
		// A failed check counts as no update; for example, update=2 becomes a forced dialog and 1
		// an optional one.
		final int update = response.isSuccess() ? response.getData().optInt("update") : 0;
		if (update > 0) {
			// The dialog is built on the main thread because this method runs in the background.
			GlobalVars.globalHandler.post(new Runnable() {
				public void run() {
					UpdateGameCtrl updater = new UpdateGameCtrl();
					updater.setApkPath(response.getData().optString("url"));
					updater.setForceUpdate(update == 2);
					updater.showNewVersionDialog();
				}
			});
		}
	}
}
