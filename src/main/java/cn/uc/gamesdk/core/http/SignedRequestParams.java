/*
 * Builds a request body with the module version and adds a sign computed over the chosen
 * parameters and the current session id. toString yields the JSON text to send.
 */
package cn.uc.gamesdk.core.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.security.DigestUtil;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 带签名的请求：请求体同 HttpWorker2，另有 sign = MD5(签名参数按键名排序的 k=v 串 + 当前会话 sid)，
 * 签名参数是 data 中不含大字段（如文件数据）的部分
 */
public class SignedRequestParams {
	private final JSONObject request;

	public SignedRequestParams(String service, JSONObject data, JSONObject signParams) throws JSONException {
		request = HttpWorker2.buildRequest(service, data, AppConfig.moduleVersion);
		request.put("sign", sign(signParams, GlobalVars.currentSid));
	}

	static String sign(JSONObject signParams, String sid) {
		ArrayList<String> keys = new ArrayList<String>();
		Iterator<String> it = signParams.keys();
		while (it.hasNext()) {
			keys.add(it.next());
		}
		// Sorting makes the sign independent of key order in the JSON. For example, {"b":2,"a":1}
		// with sid "s" hashes "a=1b=2s", with no separators between pairs.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(key).append('=').append(signParams.opt(key));
		}
		return DigestUtil.md5(sb.append(sid).toString());
	}

	@Override
	public String toString() {
		return request.toString();
	}
}
