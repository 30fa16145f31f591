/*
 * Assembles SDK Server requests and posts them, mapping every outcome to an SdkResponse instead of
 * throwing. The static helpers each build a fresh instance, so only postSync on an instance the
 * caller keeps can be cut short by shutdown from another thread. send resolves the address, builds
 * the body through buildRequest, and posts it over the instance's own connection. When no text
 * comes back, it reads that connection's response code to pick the failure code.
 */
package cn.uc.gamesdk.core.http;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.common.BackgroundExecutor;
import cn.uc.gamesdk.core.download2.HttpConnection;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GameParamInfo;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * SDK Server 请求：JSON 经 HTTP POST 发往业务的服务地址（ServerUrls），应答解析为 SdkResponse。
 * 请求体：{"id":毫秒时间,"service":业务名,"data":DataProvider 的 JSON（NullData 时没有）,
 * "game":{"cpId","gameId","serverId","channelId"},"client":ClientInfo 的 client 节点,"sid":当前会话,
 * "force":1（仅 postWithFlag 强制请求时）}
 */
public class HttpWorker2 {
	private static final String TAG = "HttpWorker2";

	/**
	 * One connection per instance: shutdown and send must share it for a cancel to reach the
	 * running request.
	 */
	private final HttpConnection connection = new HttpConnection();

	/**
	 * 同步请求，进行中可由其他线程 shutdown
	 */
	public SdkResponse postSync(String service, DataProvider data, String version) {
		return send(ServerUrls.getServiceUrl(service), service, data.toJsonObject(), false, version);
	}

	/**
	 * 中断进行中的请求，该请求返回 -11
	 */
	public void shutdown() {
		connection.cancel();
	}

	public static SdkResponse post(String service, DataProvider data, String version) {
		return new HttpWorker2().postSync(service, data, version);
	}

	/**
	 * 在后台线程请求，结果在该线程回调
	 */
	public static void postAsync(final String service, final DataProvider data, final ResponseCallback callback,
			final String version) {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				callback.onResult(post(service, data, version));
			}
		});
	}

	/**
	 * 以 JSON 文本为 data 请求（页面、密钥），url 为空时用业务的服务地址
	 */
	public static SdkResponse postRaw(String url, String service, String data, String version) {
		try {
			JSONObject json = new JSONObject(data);
			// An empty url falls back to the service's address. A data string that is not a JSON
			// object never reaches the network.
			return new HttpWorker2().send(StringUtils.isEmpty(url) ? ServerUrls.getServiceUrl(service) : url,
					service, json, false, version);
		} catch (JSONException e) {
			return SdkResponse.failure("请求数据不是JSON：" + data);
		}
	}

	/**
	 * 向指定地址请求，force 为 true 时请求中带 force=1，要求服务端重新下发（不用缓存）
	 */
	public static SdkResponse postWithFlag(String url, String service, DataProvider data, boolean force,
			String version) {
		return new HttpWorker2().send(url, service, data.toJsonObject(), force, version);
	}

	private SdkResponse send(String url, String service, JSONObject data, boolean force, String version) {
		// An empty address, whether from an unfilled scope or an explicit empty url, gives code -4
		// before anything is sent.
		if (StringUtils.isEmpty(url)) {
			Logger.warn(TAG, "send", "没有 " + service + " 的服务地址");
			return SdkResponse.withCode(SdkResponse.CODE_NOT_INIT, "SDK未初始化，请稍后再试");
		}
		String body;
		try {
			JSONObject request = buildRequest(service, data, version);
			// Only this path adds force; bodies built by buildRequest alone, as in
			// SignedRequestParams, never carry it.
			if (force) {
				request.put("force", 1);
			}
			body = request.toString();
		} catch (JSONException e) {
			Logger.error(TAG, "send", "组装请求出错：" + service, e);
			return SdkResponse.failure("组装请求出错");
		}
		Logger.debug(TAG, "send", service + " -> " + url);
		String text = HttpWorker.send(connection, url, body);
		// Any text reply, even an unparsable one, goes to SdkResponse, which turns non-protocol
		// text into code 99.
		if (text != null) {
			return SdkResponse.ofRequest(text);
		}
		// Example: with no network the code is -3, and after shutdown it is -11. Any other
		// failure, such as a non-2xx reply, gives 99.
		switch (connection.getResponseCode()) {
		case HttpConnection.ERROR_NO_NETWORK:
			return SdkResponse.withCode(SdkResponse.CODE_NO_NETWORK, "网络不可用，请检查网络设置");
		case HttpConnection.ERROR_CANCELLED:
			return SdkResponse.withCode(SdkResponse.CODE_CANCELLED, "请求已取消");
		default:
			return SdkResponse.networkError("网络没有响应，请稍后再试");
		}
	}

	/**
	 * 请求体中除 force 外的部分
	 */
	static JSONObject buildRequest(String service, JSONObject data, String version) throws JSONException {
		JSONObject request = new JSONObject();
		request.put("id", System.currentTimeMillis());
		request.put("service", service);
		// Under org.json, putting a null value removes the key, so a provider returning null
		// leaves "data" out.
		request.put("data", data);
		JSONObject game = new JSONObject();
		GameParamInfo param = GlobalVars.gameParam;
		// Without game parameters, only channelId is sent in the game section.
		if (param != null) {
			game.put("cpId", param.getCpId());
			game.put("gameId", param.getGameId());
			game.put("serverId", param.getServerId());
		}
		game.put("channelId", GlobalVars.packChannelId);
		request.put("game", game);
		request.put("client", ClientInfo.toJson(version));
		request.put("sid", GlobalVars.currentSid);
		return request;
	}
}
