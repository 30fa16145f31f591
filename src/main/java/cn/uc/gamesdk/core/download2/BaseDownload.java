/*
 * Performs a single GET using HttpConnection's client setup, optionally with a custom User-Agent,
 * and records the outcome in the inherited responseCode field.
 */
package cn.uc.gamesdk.core.download2;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import cn.uc.gamesdk.core.log.Logger;

/**
 * 下载基类：在 HttpConnection（上下文、代理、超时、最近一次的响应码）之上，以指定的 User-Agent 取网页
 */
public class BaseDownload extends HttpConnection {
	private static final String TAG = "BaseDownload";

	private String userAgent = null;

	public BaseDownload() {
		super();
	}

	public BaseDownload(String userAgent) {
		super();
		this.userAgent = userAgent;
	}

	/**
	 * GET 请求 url（params 拼为查询串），返回 200 应答的正文；无网络、出错或非 200 时为 null，响应码见 getResponseCode()
	 */
	public String fetch(String url, HashMap<String, String> params) {
		// Checking connectivity first avoids creating a client while offline; the caller then sees
		// ERROR_NO_NETWORK.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			responseCode = ERROR_NO_NETWORK;
			return null;
		}
		DefaultHttpClient client = createHttpClient(context);
		try {
			HttpGet get = new HttpGet(buildUrlWithParams(url, params));
			if (userAgent != null) {
				get.setHeader("User-Agent", userAgent);
			}
			HttpResponse response = client.execute(get);
			responseCode = response.getStatusLine().getStatusCode();
			// The body is read for every status, but only a 200 returns it. For example, a 404
			// leaves responseCode at 404 and yields null.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			return responseCode == 200 ? body : null;
		} catch (IOException e) {
			responseCode = ERROR_NO_RESPONSE;
			Logger.warn(TAG, "fetch", "请求 " + url + " 失败：" + e);
			return null;
		} finally {
			// A new client is created per call, so its connection manager is shut down on every
			// path, including failures.
			client.getConnectionManager().shutdown();
		}
	}
}
