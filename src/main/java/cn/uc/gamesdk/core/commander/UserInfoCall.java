/*
 * Dispatches the user-info commands. The session id is answered synchronously in the returned
 * Bundle. Each of the other commands registers the caller's listener with CpNotifier, then either
 * starts a server query or calls back at once with the not-logged-in code. The init check runs
 * first for every command.
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.control.SnsController;
import cn.uc.gamesdk.core.control.VipCtrl;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;

import org.json.JSONObject;

/**
 * 用户信息指令：GetSid 在返回的 Bundle 的 "sid" 中给出当前会话（未登录时为空串）；IsUCVip、GetUCVipInfo、
 * GetUCZoneFriendList（参数 "page"、"count"、"type"）向服务端查询，结果经 CpNotifier 的 vip、好友回调通知游戏，
 * 未登录时以 -11 回调。未初始化时以 -10 回调，返回的 status 为 -10
 */
public class UserInfoCall implements ICall {
    private static final String TAG = "UserInfoCall";

    @SuppressWarnings("unchecked")
    @Override
    public Bundle call(Commands cmd, Bundle params, Activity act, UCCallbackListener<?> listener) {
        Bundle result = new Bundle();
        if (!GlobalVars.initSucceeded) {
            Logger.warn(TAG, cmd.toString(), "尚未初始化，不能调用" + cmd);
            // The listener may be null here. When present it is called directly on the current
            // thread, unlike the CpNotifier paths, which post to the main handler.
            if (listener != null) {
                listener.callback(UCGameSDKStatusCode.NO_INIT, null);
            }
            result.putInt("status", UCGameSDKStatusCode.NO_INIT);
            return result;
        }
        switch (cmd) {
            case GetSid:
                // GetSid has no login check: the current sid is returned whatever the login state.
                result.putString("sid", GlobalVars.currentSid);
                break;
            case IsUCVip:
                // The listener is stored before the login check so that the NO_LOGIN notification
                // below reaches it. The unchecked cast assumes the caller passed a listener of the
                // matching type.
                CpNotifier.setVipStatusCallback((UCCallbackListener<Boolean>) listener);
                if (GlobalVars.loginSucceeded) {
                    VipCtrl.queryVipStatus(act);
                } else {
                    CpNotifier.notifyVipStatus(UCGameSDKStatusCode.NO_LOGIN, null);
                }
                break;
            case GetUCVipInfo:
                CpNotifier.setVipInfoCallback((UCCallbackListener<JSONObject>) listener);
                if (GlobalVars.loginSucceeded) {
                    VipCtrl.queryVipInfo(act);
                } else {
                    CpNotifier.notifyVipInfo(UCGameSDKStatusCode.NO_LOGIN, null);
                }
                break;
            case GetUCZoneFriendList:
                CpNotifier.setFriendsCallback((UCCallbackListener<JSONObject>) listener);
                if (GlobalVars.loginSucceeded) {
                    // A missing page, count or type key gives 0, because Bundle.getInt returns 0
                    // for absent keys.
                    SnsController.loadFriendList(act, params.getInt("page"), params.getInt("count"),
                            params.getInt("type"));
                } else {
                    CpNotifier.notifyFriends(UCGameSDKStatusCode.NO_LOGIN, null);
                }
                break;
            default:
                // An unknown command gets null instead of a Bundle, so callers must handle a null
                // result.
                result = null;
        }
        return result;
    }
}
