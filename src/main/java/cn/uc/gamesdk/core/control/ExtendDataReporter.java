/*
 * Wraps a game data category and its content into a gameData object, attaches the current session
 * id, and posts it asynchronously. The outcome is only logged and never reported to the caller.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.ResponseCallback;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.login2.ExternalGameInfoData;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展数据上报（SubmitExtendData、NotifyZone）：在后台线程以 ucid.game.gameData 发往服务端，
 * data 为 {"sid", "gameData":{"category":类型, "content":游戏的数据}}；结果只记日志
 */
public class ExtendDataReporter {
	private static final String TAG = "ExtendDataReporter";

	public static final String SERVICE = "ucid.game.gameData";

	/**
	 * type is final because the response callback logs it. A JSON build error stops the report
	 * before any request is sent.
	 */
	public static void report(final String type, JSONObject content) {
		JSONObject gameData = new JSONObject();
		try {
			gameData.put("category", type);
			gameData.put("content", content);
		} catch (JSONException e) {
			Logger.error(TAG, "report", "组装扩展数据出错", e);
			return;
		}
		ExternalGameInfoData data = new ExternalGameInfoData();
		// Reads the session id at call time; it is sent as is, with no check for empty.
		data.setSid(GlobalVars.currentSid);
		data.setGameData(gameData);
		HttpWorker2.postAsync(SERVICE, data, new ResponseCallback() {
			@Override
			public void onResult(SdkResponse response) {
				if (response.isSuccess()) {
					Logger.log(TAG, "report", "扩展数据上报成功：" + type);
				} else {
					Logger.warn(TAG, "report", "扩展数据上报失败：" + type + "，" + response.getCode() + " "
							+ response.getMessage());
				}
			}
		}, AppConfig.moduleVersion);
	}
}
