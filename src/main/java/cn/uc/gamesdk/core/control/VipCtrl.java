/*
 * Asynchronously queries the current session's VIP status or VIP details and reports each outcome
 * to the game through CpNotifier. Both methods map failures the same way: not initialised, no
 * network and code 11 become NO_INIT, NO_NETWORK and NO_LOGIN. Any other failure becomes the
 * method's own failure status. Results arrive in the ResponseCallback, not as return values.
 */
package cn.uc.gamesdk.core.control;

import android.content.Context;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.ResponseCallback;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.login2.GetVipInfoData;
import cn.uc.gamesdk.core.login2.IsVipData;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.JsonUtils;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONObject;

/**
 * 处理Vip相关请求
 * 
 */
public class VipCtrl {

	public static final String TAG = "VipCtrl";
	
	/**
	 * 查询Vip状态
	 * @param ctx
	 */
	public static void queryVipStatus(Context ctx) {
		IsVipData param = new IsVipData();
		param.setSid(GlobalVars.currentSid);
		
		HttpWorker2.postAsync("ucid.vip.isVip", param, 
				new ResponseCallback() {
					@Override
					public void onResult(SdkResponse result) {
						if (result.isSuccess()) {
							JSONObject data = result.getData();
							// A missing status field defaults to 0, so only an explicit status of
							// 1 reports VIP as true.
							int status = JsonUtils.getInt(data, "status", 0);
							boolean value = (status == 1);
							Logger.log(TAG, "isVip", "isVip value = :" + value);
							CpNotifier.notifyVipStatus(UCGameSDKStatusCode.SUCCESS, Boolean.valueOf(value));
						} else {
							switch (result.getCode()) {
								case SdkResponse.CODE_NOT_INIT:
									CpNotifier.notifyVipStatus(UCGameSDKStatusCode.NO_INIT, null);
									break;
								case SdkResponse.CODE_NO_NETWORK:
									CpNotifier.notifyVipStatus(UCGameSDKStatusCode.NO_NETWORK, null);
									break;
								case 11:
									CpNotifier.notifyVipStatus(UCGameSDKStatusCode.NO_LOGIN, null);
									break;
								default: 
									// The other failure cases pass null, but this one passes false
									// as the value.
									CpNotifier.notifyVipStatus(UCGameSDKStatusCode.VIP_FAIL, Boolean.valueOf(false));
									break;
							}
							Logger.log(TAG, "isVip", "请求接口出错");
						}
					}
				}, AppConfig.moduleVersion);
	}
	
	/**
	 * 查询Vip信息
	 * @param ctx
	 */
	public static void queryVipInfo(Context ctx) {
		GetVipInfoData param = new GetVipInfoData();
		param.setSid(GlobalVars.currentSid);
		
		HttpWorker2.postAsync("ucid.vip.info", param, 
				new ResponseCallback() {
					@Override
					public void onResult(SdkResponse result) {
						if (result.isSuccess()) {
							JSONObject data = result.getData();
							// The response data object is handed to the game as it is, without any
							// field checks.
							CpNotifier.notifyVipInfo(UCGameSDKStatusCode.SUCCESS, data);
						} else {
							switch (result.getCode()) {
							case SdkResponse.CODE_NOT_INIT:
								CpNotifier.notifyVipInfo(UCGameSDKStatusCode.NO_INIT, null);
								break;
							case SdkResponse.CODE_NO_NETWORK:
								CpNotifier.notifyVipInfo(UCGameSDKStatusCode.NO_NETWORK, null);
								break;
							case 11:
								CpNotifier.notifyVipInfo(UCGameSDKStatusCode.NO_LOGIN, null);
								break;
							default: 
								CpNotifier.notifyVipInfo(UCGameSDKStatusCode.VIPINFO_FAIL, null);
								break;
							}
							Logger.log(TAG, "getVipInfo", "请求接口出错");
						}
					}
				}, AppConfig.moduleVersion);
	}
}
