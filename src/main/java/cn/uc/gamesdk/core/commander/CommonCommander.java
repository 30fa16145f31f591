/*
 * Routes the general SDK commands: entering a business page, opening the user center, reporting
 * extend data, reporting the current zone and role, and exiting. `call` first requires
 * `GlobalVars.initSucceeded`; if it is false, it sends NO_INIT to the listener (when one is given)
 * and returns null. Otherwise it hands the command to one private handler. Every handler returns
 * null, so results reach the game only through callbacks, either registered on `CpNotifier` or
 * invoked on the listener directly. `notifyZone` reuses `submitExtendData` by packing its JSON
 * into a new Bundle under "type" and "data".
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.global.FeatureSwitch;
import cn.uc.gamesdk.core.control.CaptchaManager;
import cn.uc.gamesdk.core.control.ControlGuard;
import cn.uc.gamesdk.core.control.DataCleaner;
import cn.uc.gamesdk.core.control.ExtendDataReporter;
import cn.uc.gamesdk.core.control.NotificationController;
import cn.uc.gamesdk.core.control.ParamChecker;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.exitdialog.ExContentDialog;
import cn.uc.gamesdk.core.exitdialog.ExContentLayoutFactory;
import cn.uc.gamesdk.core.exitdialog.ctrl.ExDialogCtrl;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCommander implements ICall {
    private static final String TAG = "CommonCommander";

    /**
     * 释放资源
     *
     * @return null
     */
    private Bundle releaseSdk() {
        Logger.debug(TAG, "exitSDK", "调用退出");
        NotificationController.release();
        DataCleaner.clean();
        CaptchaManager.stop();
        Logger.log(TAG, "exitSDK", "call exitSDK");
        return null;
    }

    /**
     * Needs a non-null `act` and `listener`; `call` only routes here when both are present. When
     * the "disableExitDialog" switch is on, it releases at once and reports SDK_EXIT
     * synchronously, without showing any UI.
     */
    private Bundle showExitDialog(Activity act, final UCCallbackListener<String> listener) {
        Logger.debug(TAG, "exitSDK", "显示退出对话框");
        if (FeatureSwitch.isSwitchOn("disableExitDialog")) {
            releaseSdk();
            listener.callback(UCGameSDKStatusCode.SDK_EXIT, "开关关闭直接退出sdk");
        } else {
            View contentView = ExContentLayoutFactory.getExContentView(act);
            ExContentDialog.Builder exbuilder = new ExContentDialog.Builder(act);

            ExContentDialog contentDialog = exbuilder.setContentView(contentView)
                    .setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "continue game" button only cancels a pending toast and
                            // dismisses the dialog before reporting SDK_EXIT_CONTINUE; no SDK
                            // resources are released on this path.
                            ExDialogCtrl.cancelToast();
                            dialog.dismiss();
                            listener.callback(UCGameSDKStatusCode.SDK_EXIT_CONTINUE, "继续游戏");
                        }
                    })
                    .setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Releasing happens right after the dismiss, but SDK_EXIT is not sent
                            // inline: it is posted to `GlobalVars.globalHandler` with a 200 ms
                            // delay, so the game hears about the exit only after resources are
                            // already gone.
                            releaseSdk();
                            GlobalVars.globalHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.callback(UCGameSDKStatusCode.SDK_EXIT, "退出sdk");
                                }
                            },200);
                        }
                    }).create();

            contentDialog.show();
            contentDialog.showBackHint();
            // Runs only after `show()`: it turns off `ExDialogCtrl.downloadEnabled` and records a
            // "show" statistic tagged "E" for this dialog display.
            ExDialogCtrl.downloadEnabled = false;
            ExDialogCtrl.statLog("show", "E");
        }
        return null;
    }

    /**
     * 扩展数据上报<br>
     *
     * @param params 一个bundle对象
     */
    private Bundle submitExtendData(Bundle params) {
        String from = "submitExtendData";
        if (ControlGuard.check(from, "")) {
            String type = params.getString("type");
            String data = params.getString("data");
            try {
                JSONObject jsonObj = new JSONObject(data);
                ExtendDataReporter.report(type, jsonObj);
            } catch (JSONException e) {
                // 数据不是合法的JSON时不上报
            }
        }
        return null;
    }

    /**
     * 进入业务模块<br>
     */
    @SuppressWarnings("unchecked")
    private Bundle enterBusinessUI(Bundle params, UCCallbackListener<?> callBack) {
        String from = "enterUI";
        // The guard also receives "business" as its second argument, unlike the other handlers,
        // which pass an empty string.
        if (ControlGuard.check(from, "business")) {
            String business = params.getString("business");
            String bName = "业务(" + business + " )";

            // The listener is registered before the existence check, so an unknown business still
            // gets its FAIL result through the same `CpNotifier` callback. If it were registered
            // after the check, that error would have no receiver.
            CpNotifier.setBusinessCallback(business, (UCCallbackListener<String>) callBack);
            if (!LoginConfig.hasBusiness(business)) {
                String infoStr = "业务功能不存在!";
                Logger.warn(TAG, from, infoStr + bName);
                CpNotifier.notifyBusinessError(business, UCGameSDKStatusCode.FAIL, infoStr);
            } else {
                // A known business name is passed to `LoginGuard.request` as both the first and
                // the last argument.
                LoginGuard.request(business, "", "", business);
            }
        }
        return null;
    }

    /**
     * 九游社区的个人中心页面<br>
     */
    private Bundle enterUserCenter(UCCallbackListener<String> callBack) {
        String from = "enterUserCenter";
        // The outer test answers directly on the raw `callBack` with NO_LOGIN when the player is
        // neither a guest nor logged in, so `callBack` must be non-null on that path. The inner
        // branch tests the same flags again after registering the callback, and in that case
        // reports through `CpNotifier`.
        if (GlobalVars.isGuest || GlobalVars.loginSucceeded) {
            if (ControlGuard.check(from, "")) {
                CpNotifier.setUserCenterCallback(callBack);
                if (!(GlobalVars.isGuest || GlobalVars.loginSucceeded)) {
                    Logger.warn(TAG, from, "在未成功登录的状态下调用 enterUserCenter 方法！");
                    CpNotifier.notifyUserCenterError(UCGameSDKStatusCode.NO_LOGIN, "没有进登录，请在登录成功后再调用九游社区功能！");
                } else {
                    // Clears `isFromFloatMenu` before requesting the "user_center" page.
                    GlobalVars.isFromFloatMenu = false;
                    LoginGuard.request("user_center", "", "", "userCenter");
                }
            }
        } else {
            String infoStr = "在未成功登录的状态下调用 enterUserCenter 方法！";
            Logger.warn(TAG, from, infoStr);
            callBack.callback(UCGameSDKStatusCode.NO_LOGIN,
                    "没有进登录，请在登录成功后再调用九游社区功能！");
        }
        return null;
    }

    /**
     * 通知服务器当前区服信息<br>
     */
    private Bundle notifyZone(Bundle params) {
        // `params` is read before the guard, so it must be non-null even when the guard rejects
        // the call.
        String zone = params.getString("zoneName");
        String roleId = params.getString("roleId");
        String roleName = params.getString("roleName");

        String from = "notifyZone";
        if (ControlGuard.check(from, "")) {
            StringBuilder sb = new StringBuilder();
            if (GlobalVars.initSucceeded && GlobalVars.loginSucceeded) {
                // A failed parameter check is only logged; the values still go on to be reported.
                if (!ParamChecker.checkZone(zone, roleId, roleName, sb)) {
                    Logger.warn(TAG, from, sb.toString());
                }
                // Null fields become "", and a report is sent when at least one field is
                // non-empty. For example, zone "S1" with a null role id and a null role name
                // becomes {"zoneName":"S1","roleId":"","roleName":""}, submitted with type
                // "notifyZone". If all three are null, nothing is sent.
                if (zone == null) zone = "";
                if (roleId == null) roleId = "";
                if (roleName == null) roleName = "";
                if (!"".equals(zone) || !"".equals(roleId) || !"".equals(roleName)) {
                    // 扩展数据上报区服信息
                    JSONObject json = new JSONObject();
                    try {
                        json.put("zoneName", zone);
                        json.put("roleId", roleId);
                        json.put("roleName", roleName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Bundle tmp = new Bundle();
                    tmp.putString("type", from);
                    tmp.putString("data", json.toString());
                    submitExtendData(tmp);
                }
            } else {
                // When init or login is missing, the reason is added to the same builder and
                // logged; nothing is reported.
                sb.append("尚未成功初始化或者尚未成功登录");
                Logger.warn(TAG, from, sb.toString());
            }
        }
        return null;
    }

    @Override
    public Bundle call(Commands cmd, Bundle cfg, Activity act, UCCallbackListener<?> listener) {
        // When init has not succeeded, every command is rejected here, including ExitSdk. A null
        // listener gets no notification, and the method returns null.
        if (!GlobalVars.initSucceeded) {
            String from = "enterUI";
            String infoStr = "尚未初始化，OnClickListener不能调用enterUI接口";
            Logger.warn(TAG, from, infoStr);
            if(listener != null) {
                ((UCCallbackListener<String>) listener).callback(UCGameSDKStatusCode.NO_INIT, "尚未初始化，请初始化后再调用enterUI接口");
            }
        }else {
            Bundle result = null;
            // Any command not listed in the switch leaves `result` null.
            switch (cmd) {
                case EnterUI:
                    result = enterBusinessUI(cfg, listener);
                    break;
                case EnterUserCenter:
                    result = enterUserCenter((UCCallbackListener<String>) listener);
                    break;
                case SubmitExtendData:
                    result = submitExtendData(cfg);
                    break;
                case NotifyZone:
                    result = notifyZone(cfg);
                    break;
                case ExitSdk:
                    // ExitSdk without an activity or a listener just releases resources, with no
                    // dialog and no callback.
                    if (act != null && listener != null) {
                        result = showExitDialog(act, (UCCallbackListener<String>)listener);
                    } else {
                        result = releaseSdk();
                    }
                    break;
            }
            return result;
        }
        return null;
    }
}
