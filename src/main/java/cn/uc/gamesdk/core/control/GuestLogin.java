/*
 * Asks the server for a guest account with an empty request body and reports the result to the
 * game through the guest callback. On success it fills in ucid and nickname, marks the user as a
 * guest and stores the session via LoginController. On failure it maps the response code to a
 * status code.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.ResponseCallback;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.login2.EmptyData;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONObject;

/**
 * 游客登录（LoginGuest）：服务端按设备（请求的 client 节点）发放游客账号和会话（ucid.user.guestLogin），
 * 成功后保存会话并标记为游客。结果经 CpNotifier 的游客回调通知游戏：0 成功，-10 未初始化（没有服务地址），
 * -12 网络不可用，-2 其他失败（附服务端的提示）
 */
public class GuestLogin {
	private static final String TAG = "GuestLogin";

	public static final String SERVICE = "ucid.user.guestLogin";

	public static void start() {
		HttpWorker2.postAsync(SERVICE, new EmptyData(), new ResponseCallback() {
			@Override
			public void onResult(SdkResponse response) {
				if (response.isSuccess()) {
					JSONObject data = response.getData();
					// Missing fields become 0 and an empty string rather than errors.
					GlobalVars.ucid = data.optInt("ucid");
					GlobalVars.nickname = data.optString("nickName");
					// The flag is set before the game is notified, so its callback already sees
					// the guest state.
					GlobalVars.isGuest = true;
					LoginController.storeSessionFromResult(response);
					Logger.log(TAG, "start", "游客登录成功，ucid=" + GlobalVars.ucid);
					CpNotifier.notifyGuest(UCGameSDKStatusCode.SUCCESS, "游客登录成功");
				} else {
					Logger.warn(TAG, "start", "游客登录失败：" + response.getCode() + " " + response.getMessage());
					// Only the not-initialized and no-network codes get their own status. Every
					// other code, including server errors, is reported as FAIL with the server
					// message.
					switch (response.getCode()) {
					case SdkResponse.CODE_NOT_INIT:
						CpNotifier.notifyGuest(UCGameSDKStatusCode.NO_INIT, response.getMessage());
						break;
					case SdkResponse.CODE_NO_NETWORK:
						CpNotifier.notifyGuest(UCGameSDKStatusCode.NO_NETWORK, response.getMessage());
						break;
					default:
						CpNotifier.notifyGuest(UCGameSDKStatusCode.FAIL, response.getMessage());
						break;
					}
				}
			}
		}, AppConfig.moduleVersion);
	}
}
