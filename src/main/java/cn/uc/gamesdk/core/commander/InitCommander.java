/*
 * Handles the init command by copying settings from `params` and its nested "gameParam" and
 * "debugConfig" bundles into static state held by `UiSettings`, `ServerUrls`, `LoginConfig`,
 * `UpdateController` and `GlobalVars`. It then settles the channel id, sets the log level, logs
 * the init events, registers the init callback and starts storage, dialogs and event tracking;
 * `ConfigLoader.load()` runs last. All of this runs only when `ControlGuard.check` passes. A null
 * `params` is only logged. The method always returns null, so the init outcome can only arrive
 * through the callback registered with `CpNotifier`.
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.bridge.UiSettings;
import cn.uc.gamesdk.core.channel.ChannelIdSync;
import cn.uc.gamesdk.core.channel.PackParamIni;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.consts.UCLoginFaceType;
import cn.uc.gamesdk.core.consts.UCOrientation;
import cn.uc.gamesdk.core.control.ConfigLoader;
import cn.uc.gamesdk.core.control.ControlGuard;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.pay.config.UpdateController;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.view.dialog.DialogUtils;
import cn.uc.gamesdk.core.util.StorageUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.FeatureSwitch;
import cn.uc.gamesdk.global.GameParamInfo;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.PaymentInfo;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;

/**
 * 初始化指令解析
 */
public class InitCommander implements ICall {
    private static final String TAG = "InitCommander";

    @Override
    public Bundle call(Commands cmd, Bundle params, Activity act, UCCallbackListener<?> listener) {
        String from = "initSDK";
        if (ControlGuard.check(from, "")) {
            if(null !=params){
                // Missing keys read as 0 or false, as `Bundle` defaults. "gameParam" and
                // "debugConfig" must be present, because methods are called on them without a null
                // check.
                int logLevel = params.getInt("logLevel");
                int screenOrientation = params.getInt("orientation");
                boolean isDebug = params.getBoolean("debugMode");
                int loginFaceType = params.getInt("loginUISwitchByCp");

                Bundle gameParamBundle = params.getBundle("gameParam");
                int cpId = gameParamBundle.getInt("cpId");
                int gameId = gameParamBundle.getInt("gameId");
                int serverId = gameParamBundle.getInt("serverId");
                boolean enableUserChange = gameParamBundle.getBoolean("enableUserChange");
                boolean enablePayHistory = gameParamBundle.getBoolean("enablePayHistory");

                UiSettings.orientation = UCOrientation.valueOf(screenOrientation);

                Bundle debugBundle = gameParamBundle.getBundle("debugConfig");
                // Both update flags default to true when the key is absent, unlike the other
                // booleans, which default to false.
                boolean isRexInitEnable = debugBundle.getBoolean("rexInitEnable", true);
                boolean isRexUpdateEnable = debugBundle.getBoolean("rexUpdateEnable", true);
                String rexInitConfigOption = debugBundle.getString("initRexConfigOption");
                String serverUrl = debugBundle.getString("debugHost");
                ServerUrls.setServerHost(serverUrl);
                // A null or empty option is stored as "", so later readers never see null.
                GlobalVars.apiParams_RexConfigOption = StringUtils.isEmpty(rexInitConfigOption) ? "" : rexInitConfigOption;
                LoginConfig.rexInitEnable = isRexInitEnable;
                UpdateController.updateEnabled = isRexUpdateEnable;

                // The `FeatureSwitch` is created fresh here and only the pay-history and
                // user-change flags are set on it.
                FeatureSwitch featureSwitch = new FeatureSwitch();
                featureSwitch.setEnablePayHistory(enablePayHistory);
                featureSwitch.setEnableUserChange(enableUserChange);

                GameParamInfo gameParamInfo = new GameParamInfo();
                gameParamInfo.setCpId(cpId);
                gameParamInfo.setGameId(gameId);
                gameParamInfo.setServerId(serverId);
                gameParamInfo.setFeatureSwitch(featureSwitch);
                GlobalVars.debugMode = isDebug;
                GlobalVars.gameParam = gameParamInfo;

                // Any previous payment data is replaced by a fresh `PaymentInfo`; `pay` later
                // replaces it again with each request.
                GlobalVars.paymentInfo = new PaymentInfo();
                UiSettings.loginFaceType = UCLoginFaceType.valueOf(loginFaceType);
                
                // The stored preference value takes priority. If it is empty, the id is read from
                // the pack parameters and saved into the preference. If it is present, it is
                // passed to `ChannelIdSync`. Either way, the chosen value ends up in
                // `GlobalVars.packChannelId`.
                String channelId = SdkPreference.getChannelId();
                if (StringUtils.isEmpty(channelId)) {
                	channelId = PackParamIni.getChannelId(GlobalVars.context);
                	SdkPreference.setChannelId(channelId);
                	Logger.debug(TAG, from, "首选项渠道为空，同步渠道ID到首选项");
                } else {
                	Logger.debug(TAG, from, "使用首选项渠道ID");
                	ChannelIdSync.saveChannelId(channelId);
                }
                
                GlobalVars.packChannelId = channelId;
                // `debugMode` and `gameParam` get the same values that were already assigned
                // above.
                GlobalVars.debugMode = isDebug;
                GlobalVars.gameParam = gameParamInfo;
                
                // The level is applied only here, so the two channel debug messages above are
                // filtered by whatever level was set before this call.
                Logger.setLevel(UCLogLevel.fromValue(logLevel));
                
                Logger.logEvent("init", "enter", "");
                Logger.logEvent("lw.mobi.init.pv", "enter", "");
                Logger.logEvent("lw.mobi.init.login", "enter", "");
                Logger.logEvent("lw.uc.init.pv", "enter", "");
                Logger.logEvent("lw.uc.init.login", "enter", "");
                
                // The init callback is registered before storage, dialogs, event tracking and the
                // final `ConfigLoader.load()` start.
                CpNotifier.setInitCallback((UCCallbackListener<String>) listener);
                StorageUtil.init(GlobalVars.context);
                DialogUtils.init();
                
           
                // 开启事件跟踪引擎
                EventTracker.start();
                // `EventTracker.start()` must come before this `track` call; `ConfigLoader.load()`
                // is the last step of the method.
                EventTracker.track("LW_INIT");
                
                // SDK 配置信息
                ConfigLoader.load();
                
            }else{
                // For a null `params` the only effect is this log entry with level 2 and the
                // module version; no callback is invoked.
                Logger.log(TAG, "call", "CP API", "参数为null", null, 2, AppConfig.moduleVersion);
            }
        }
        return null;
    }
}
