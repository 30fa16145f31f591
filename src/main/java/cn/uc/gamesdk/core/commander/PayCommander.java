/*
 * Handles the pay and U-point charge commands. `call` first requires `GlobalVars.initSucceeded`;
 * if it is false, it sends NO_INIT with null data to the listener (when one exists) and returns a
 * Bundle whose "status" is NO_INIT. `pay` builds a `PaymentInfo` from the request, checks login
 * and the pay server URL, and publishes the payment in `GlobalVars.paymentInfo`. It then hands
 * control to `LoginGuard.request("pay", ...)`. Both handlers return null, so outcomes reach the
 * game through callbacks registered on `CpNotifier`.
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.control.ControlGuard;
import cn.uc.gamesdk.core.control.ParamChecker;
import cn.uc.gamesdk.core.control.UChargeController;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.PaymentInfo;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;

import org.json.JSONObject;

/**
 * 支付指令解析
 * 
 * 
 */
public class PayCommander implements ICall {
    private static final String TAG = "PayCommander";

    @SuppressWarnings("unchecked")
    private Bundle uPointCharge(Bundle params, Activity act, UCCallbackListener<String> listener) {
        String from = "uPointCharge";
        if (ControlGuard.check(from, "")) {
            // The callback is set before the init and login checks, so their NO_INIT and NO_LOGIN
            // errors reach this listener. Calls arriving through `call` have already passed the
            // init check.
            CpNotifier.setUPointCallback(listener);
             if (!GlobalVars.initSucceeded) {
            	 String infoStr = "在未成功初始化的状态下调用 uPointCharge方法！";
                 Logger.warn(TAG, from, infoStr);
                 CpNotifier.notifyUPointCharge(UCGameSDKStatusCode.NO_INIT, "没有进行初始化，请在初始化成功再调用u点充值功能！");
             } else if (!GlobalVars.loginSucceeded) {
                String infoStr = "在未成功登录的状态下调用 uPointCharge 方法！";
                Logger.warn(TAG, from, infoStr);
                CpNotifier.notifyUPointCharge(UCGameSDKStatusCode.NO_LOGIN, "没有进行登录，请在登录成功再调用u点充值功能！");
            } else {
                // A missing "serverId" reads as 0 and is still passed to `openUPointCharge`.
                int serverId = params.getInt("serverId");
                UChargeController.openUPointCharge(act, serverId);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Bundle pay(Bundle params, UCCallbackListener<JSONObject> listener) {
    	
        // The payment object is built before the guard runs, so `params` must be non-null even
        // when the guard rejects the call. A missing "amount" reads as 0.0.
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setRoleId(params.getString("roleId"));
        paymentInfo.setRoleName(params.getString("roleName"));
        paymentInfo.setGrade(params.getString("roleGrade"));
        paymentInfo.setCustomInfo(params.getString("customInfo"));
        paymentInfo.setAmount(params.getFloat("amount"));
        paymentInfo.setAllowContinuousPay(params.getBoolean("allowContinuousPay"));
        paymentInfo.setServerId(params.getInt("serverId"));
        
        String notifyUrl = params.getString("notifyUrl");
        // A null notify URL or CP transaction number is stored as "", never null.
        paymentInfo.setNotifyUrl(null == notifyUrl ? "":notifyUrl);
        
        String transactionNumCP = params.getString("transactionNumCP");
        paymentInfo.setTransactionNumCP(null == transactionNumCP ? "":transactionNumCP);
        
        String from = "pay";
        if (ControlGuard.check(from, "")) {
            CpNotifier.setPayCallback(listener);
            if (!GlobalVars.loginSucceeded) {
                String infoStr = "在未成功登录的状态下调用 pay 方法！";
                Logger.warn(TAG, from, infoStr);
                CpNotifier.notifyPayResult(UCGameSDKStatusCode.NO_LOGIN, null);
            } else {
                String payUrl = ServerUrls.getServerUrl("pay");
                // A null or empty pay URL is reported as NO_INIT rather than as a failure, with
                // null data.
                if (null == payUrl || payUrl.length() <= 0) {
                    String infoStr = "充值调用时 SDK Server 支付服务的URL为空，需检查初始化是否存在问题！";
                    Logger.warn(TAG, from, infoStr);
                    CpNotifier.notifyPayResult(UCGameSDKStatusCode.NO_INIT, null);
                } else {
                    // Nothing here branches on the outcome of `checkPayment`; the payment is
                    // published and requested afterwards.
                    ParamChecker.checkPayment(paymentInfo);
                    GlobalVars.paymentInfo = paymentInfo;
                    if (null != GlobalVars.paymentInfo && null != GlobalVars.gameParam) {
                        // A server id of 0 keeps the id configured at init. For example, a payment
                        // with serverId 1002 overrides the init value in `gameParam` for later
                        // use.
                        if (0 != GlobalVars.paymentInfo.getServerId()) {
                            GlobalVars.gameParam.setServerId(GlobalVars.paymentInfo.getServerId());
                        }
                    }
                    LoginGuard.request(from, "", "", from);
                }
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle call(Commands cmd, Bundle params, Activity act, UCCallbackListener<?> listener) {
        Bundle result = new Bundle();
        if (!GlobalVars.initSucceeded) {
            String from = "pay";
            String infoStr = "尚未初始化，不能调用支付功能";
            Logger.warn(TAG, from, infoStr);
            if (null != listener) {
                // Unlike the login commander, the NO_INIT callback here carries null data instead
                // of a message.
                listener.callback(UCGameSDKStatusCode.NO_INIT, null);
            }
            result.putInt("status", UCGameSDKStatusCode.NO_INIT);
            return result;
        } else {
            switch (cmd) {
                case Pay:
                    result = pay(params, (UCCallbackListener<JSONObject>)listener);
                    break;
                case UPointCharge:
                    result = uPointCharge(params, act, (UCCallbackListener<String>)listener);
                    break;
                // Unknown commands return null instead of the status Bundle.
                default:
                    result = null;
            }
            return result;
        }
    }
}
