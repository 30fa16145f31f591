/*
 * Handles the three float-button commands for one Activity, keyed in GameSdkFlags.floaters, and
 * reports the outcome as an int under "status" in the returned Bundle. The init check runs before
 * any command. Creation also needs a logged-in user and registers the listener with CpNotifier.
 * Show and destroy need a floater already created for that same Activity.
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.config.GameSdkFlags;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.floater.FloaterManager;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;

/**
 * 悬浮按钮指令（在主线程调用）：CreateFloatButton 在游戏的 Activity 上创建悬浮按钮（每个 Activity 一个，
 * 存于 GameSdkFlags.floaters；需已登录），其回调收 SDK 界面的打开（-700）、关闭（-701）；ShowFloatButton 按参数
 * "x"、"y"（屏幕宽、高的百分比）和 "visible" 显示或隐藏；DestroyFloatButton 移除。返回的 Bundle 中 status：
 * 0 成功，-10 未初始化，-11 未登录，-2 该 Activity 上没有悬浮按钮
 */
public class FloatButtonCall implements ICall {
    private static final String TAG = "FloatButtonCall";

    @SuppressWarnings("unchecked")
    @Override
    public Bundle call(Commands cmd, Bundle params, Activity act, UCCallbackListener<?> listener) {
        Bundle result = new Bundle();
        int status = UCGameSDKStatusCode.SUCCESS;
        // The lookup happens before any check, so show and destroy can share the null test below.
        FloaterManager floater = GameSdkFlags.floaters.get(act);
        if (!GlobalVars.initSucceeded) {
            status = UCGameSDKStatusCode.NO_INIT;
        } else if (cmd == Commands.CreateFloatButton) {
            if (!GlobalVars.loginSucceeded) {
                status = UCGameSDKStatusCode.NO_LOGIN;
            } else {
                // The listener is replaced even when a floater already exists, so a repeated
                // create only swaps the callback.
                CpNotifier.setFloatButtonCallback((UCCallbackListener<String>) listener);
                if (floater == null) {
                    floater = new FloaterManager();
                    floater.attach(act);
                    GameSdkFlags.floaters.put(act, floater);
                }
            }
        } else if (floater == null) {
            // Reached for any command other than create when this Activity has no floater.
            status = UCGameSDKStatusCode.FAIL;
        } else if (cmd == Commands.ShowFloatButton) {
            floater.setFloaterVisible(params.getDouble("x"), params.getDouble("y"), params.getBoolean("visible"));
        } else if (cmd == Commands.DestroyFloatButton) {
            // The entry is removed from the map before hiding, so a later show on this Activity
            // gets FAIL until the floater is created again.
            GameSdkFlags.floaters.remove(act);
            floater.hide();
        }
        if (status != UCGameSDKStatusCode.SUCCESS) {
            Logger.warn(TAG, cmd.toString(), "调用失败，status=" + status);
        }
        result.putInt("status", status);
        return result;
    }
}
