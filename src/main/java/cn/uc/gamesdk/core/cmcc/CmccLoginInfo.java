/*
 * Parses and caches carrier login credentials, taken either from a login response or from this
 * class's own toJson cache form, and reports whether they have expired.
 */
package cn.uc.gamesdk.core.cmcc;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.log.Logger;

/**
 * 移动话费计费的登录信息。登录地址应答为 JSON：{"resultCode":"0","loginKey","payUserId","expires":有效秒数}，
 * resultCode 为 0 表示登录成功；本地缓存（toJson）另记手机号和到期时刻 expireTime（毫秒）
 */
public class CmccLoginInfo {
	private static final String TAG = "CmccLoginInfo";

	private String resultCode = "";
	private String loginKey = "";
	private String payUserId = "";
	private String phone = "";
	private long expireTime = 0;

	/**
	 * 解析登录地址的应答，内容为空或不可解析时 resultCode 为空串（登录失败）
	 */
	public CmccLoginInfo(String response) {
		this(response, false);
	}

	/**
	 * @param fromCache 为 true 时 json 为 toJson 保存的缓存，否则为登录地址的应答
	 */
	public CmccLoginInfo(String json, boolean fromCache) {
		// A null input leaves every string empty and expireTime at 0, so the object reads as a
		// failed login that has already expired.
		if (json == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			resultCode = obj.optString("resultCode", "");
			loginKey = obj.optString("loginKey", "");
			payUserId = obj.optString("payUserId", "");
			phone = obj.optString("phone", "");
			// A fresh response carries a lifetime in seconds, which becomes an absolute deadline
			// in milliseconds: expires 7200 read at time T gives T + 7,200,000. The cache already
			// holds the deadline, so it is taken as is.
			expireTime = fromCache ? obj.optLong("expireTime", 0)
					: System.currentTimeMillis() + obj.optLong("expires", 0) * 1000;
		} catch (JSONException e) {
			// Only the JSONObject constructor can throw here, so a string that cannot be parsed
			// leaves every field at its default.
			Logger.warn(TAG, "parse", "移动登录信息不可解析：" + json);
		}
	}

	public String toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("resultCode", resultCode);
			obj.put("loginKey", loginKey);
			obj.put("payUserId", payUserId);
			obj.put("phone", phone);
			obj.put("expireTime", expireTime);
		} catch (JSONException e) {
			Logger.error(TAG, "toJson", "", e);
		}
		return obj.toString();
	}

	public boolean isExpired() {
		// Uses >=, so reaching the deadline exactly counts as expired; expireTime 0 always counts
		// as expired.
		return System.currentTimeMillis() >= expireTime;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getLoginKey() {
		return loginKey;
	}

	public String getPayUserId() {
		return payUserId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
