/*
 * Sends a ready request body and returns the reply as text; post wraps that text in an
 * HttpResponse2.
 */
package cn.uc.gamesdk.core.http;

import java.io.IOException;

import cn.uc.gamesdk.core.download2.HttpConnection;
import cn.uc.gamesdk.core.log.Logger;

/**
 * HTTP POST：把已组好的请求体以 UTF-8 发往指定地址（如论坛上传），应答按 SDK Server 的应答格式解析
 */
public class HttpWorker {
	private static final String TAG = "HttpWorker";

	public static HttpResponse2 post(String url, String body) {
		// A null reply from send becomes code 99, since SdkResponse treats a null body as a
		// network error.
		return new HttpResponse2(send(new HttpConnection(), url, body));
	}

	/**
	 * 发送请求体，返回应答体；无网络、连接失败、非 2xx 应答或被取消时为 null，原因见 connection.getResponseCode()
	 */
	static String send(HttpConnection connection, String url, String body) {
		try {
			// An IOException, including an unsupported encoding, is logged and reported as null
			// like the other failures.
			byte[] result = connection.postBody(url, body.getBytes("UTF-8"));
			return result == null ? null : new String(result, "UTF-8");
		} catch (IOException e) {
			Logger.warn(TAG, "send", "请求 " + url + " 失败：" + e);
			return null;
		}
	}
}
