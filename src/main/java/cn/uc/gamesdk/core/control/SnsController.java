/*
 * Requests one page of the user's friend list asynchronously and reports the outcome to the game
 * through CpNotifier.notifyFriends. On success it refreshes the session timer first.
 */
package cn.uc.gamesdk.core.control;

import android.content.Context;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.ResponseCallback;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.login2.ZoneFriendData;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsController {
	public static final String TAG = "SnsCtrl";
	
	/**
	 * 获取UC好友列表
	 * @param ctx
	 * @param page
	 * @param count
	 * @param type
	 */
	public static void loadFriendList(Context ctx, int page, int count, int type) {
		ZoneFriendData req = new ZoneFriendData();
		req.setPage(page);
		req.setCount(count);
		req.setType(type);
		req.setSid(GlobalVars.currentSid);
		HttpWorker2.postAsync("ucid.sns.getFriends", req, new ResponseCallback(){

			@Override
			public void onResult(SdkResponse response) {
				if (response.isSuccess()) {
					JSONObject json = response.getData();
					// The response's sid and timeout renew the session before the game is told. If
					// either field is missing, the exception skips the notification and only logs
					// the JSON.
					try {
						//更新seesionID, timeout
						LoginController.startSessionTimer(json.getString("sid"), json.getInt("timeout"));
						//回调游戏结果
						CpNotifier.notifyFriends(UCGameSDKStatusCode.SUCCESS, json);
					} catch (JSONException e) {
						Logger.log(TAG, "getUCZoneFriendList", "json", json.toString(), null, 62, AppConfig.moduleVersion);
					}
				} else {
					// Failure codes map to game status codes: 11 gives NO_LOGIN and any unlisted
					// code gives GETFRINDS_FAIL, always with null data.
					switch (response.getCode()) {
					case SdkResponse.CODE_NOT_INIT:
						CpNotifier.notifyFriends(UCGameSDKStatusCode.NO_INIT, null);
						break;
					case SdkResponse.CODE_NO_NETWORK:
						CpNotifier.notifyFriends(UCGameSDKStatusCode.NO_NETWORK, null);
						break;
					case 11:
						CpNotifier.notifyFriends(UCGameSDKStatusCode.NO_LOGIN, null);
						break;
					default:
						CpNotifier.notifyFriends(UCGameSDKStatusCode.GETFRINDS_FAIL, null);
					}
				}
			}
			
		}, AppConfig.moduleVersion);
	}
}
