/*
 * Routes the login, logout, guest-login, guest-binding and logout-listener commands. `call`
 * rejects every command until `GlobalVars.initSucceeded` is true: it sends NO_INIT to the listener
 * when one exists and returns a Bundle whose "status" is NO_INIT. Once initialized, each handler
 * returns null. SetLogoutNotifyListener keeps the empty Bundle created at the start. Login results
 * themselves reach the game through callbacks held by `CpNotifier`.
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.control.CaptchaManager;
import cn.uc.gamesdk.core.control.ControlGuard;
import cn.uc.gamesdk.core.control.DataCleaner;
import cn.uc.gamesdk.core.control.GuestLogin;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.NotificationController;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.login.LoginFacade;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;

/**
 * 用户登录指令解析器
 * 
 */
public class LoginCommander implements ICall {
    private static final String TAG = "LoginCommander";

    /**
     * 执行退出操作
     * 
     * @return null
     */
    private Bundle logout() {
        // Logging out while not logged in only reports NO_LOGIN. Otherwise the session id and
        // login flag are cleared, and the login screen is forced to show next time. The refresh
        // timer, captcha, notifications and cached data are stopped or cleared, and SUCCESS is
        // reported last.
        String from = "logout";
        if (!GlobalVars.loginSucceeded) {
            String infoStr = "在未成功登录的状态下调用 logout方法！";
            Logger.warn(TAG, from, infoStr);
            CpNotifier.notifyLogout(UCGameSDKStatusCode.NO_LOGIN, "没有进行登录，请在登录成功再调用logout功能！");
        } else {
            GlobalVars.currentSid = "";
            GlobalVars.loginSucceeded = false;
            SdkPreference.setForceShowLogin(true);
            LoginController.cancelRefreshTimer();
            CaptchaManager.stop();
            NotificationController.release();
            DataCleaner.clean();
            CpNotifier.notifyLogout(UCGameSDKStatusCode.SUCCESS, "退出登录");
        }
        return null;
    }

    private Bundle login(Bundle params, UCCallbackListener<String> listener) {
        // Unlike the other handlers, there is no `ControlGuard` check here. `params` must be
        // non-null.
        CpNotifier.setLoginCallback(listener);
        // `gameAccountTitle` changes only when the key is present; otherwise the previous value
        // stays.
        if (params.containsKey("gameAccountTitle")) {
            GlobalVars.gameAccountTitle = params.getString("gameAccountTitle");
        }
        GlobalVars.defaultUcid = "";
        if (params.containsKey("defaultUcid")) {
            // The integer id is stored as text: 12345 becomes "12345", and an absent key leaves
            // "".
            GlobalVars.defaultUcid = "" + params.getInt("defaultUcid");
        } else {
            GlobalVars.defaultUcid = "";
        }
        Logger.logEvent("login", "enter", "");
        LoginFacade.login();
        return null;
    }

    private Bundle loginGuest(UCCallbackListener<String> listener) {
        String from = "loginGuest";
        if (ControlGuard.check(from, "")) {
            CpNotifier.setGuestCallback(listener);
            GuestLogin.start();
        }
        return null;
    }

    /**
     * 游客账号转正（转为九游用户）<br>
     */
    private Bundle bindGuest(UCCallbackListener<String> listener) {
        String from = "bindGuest";
        if (ControlGuard.check(from, "")) {
            CpNotifier.setBindCallback(listener);
            // The bind result is reset to false before the request, so stale success from a
            // previous attempt is not carried over.
            GlobalVars.bindResult = false;
            LoginGuard.request("user", "user/regActivate", null, from);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bundle call(Commands cmd, Bundle params, Activity act, UCCallbackListener<?> listener) {
        Bundle result = new Bundle();
        if (!GlobalVars.initSucceeded) {
            String from = "login";
            String infoStr = "尚未初始化，不能调用登录功能";
            Logger.warn(TAG, from, infoStr);
            if (null != listener) {
                ((UCCallbackListener<String>) listener).callback(UCGameSDKStatusCode.NO_INIT, "尚未初始化，请初始化后再调用登录接口");
            }
            result.putInt("status", UCGameSDKStatusCode.NO_INIT);
            return result;
        } else {
            switch (cmd) {
                case Login:
                    result = login(params, (UCCallbackListener<String>) listener);
                    break;
                case Logout:
                    result = logout();
                    break;
                case LoginGuest:
                    result = loginGuest((UCCallbackListener<String>) listener);
                    break;
                case BindGuest:
                    result = bindGuest((UCCallbackListener<String>) listener);
                    break;
                case SetLogoutNotifyListener:
                    // This only registers the listener; `result` stays the empty Bundle created
                    // above.
                    CpNotifier.setLogoutCallback((UCCallbackListener<String>) listener);
                    break;
                // Unknown commands return null rather than a status Bundle.
                default:
                    result = null;
            }
        }
        return result;
    }
}
