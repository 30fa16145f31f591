/*
 * Holds one cached phone-billing authentication record as a mutable bean and converts it to and
 * from a JSONObject for storage. toJson writes all ten fields under their field names, and
 * fromJson reads the same keys back, so a round trip restores every field. Renaming a key in only
 * one of the two methods loses that value.
 */
package cn.uc.gamesdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动话费计费的认证信息：按设备 IMEI 缓存的手机号、计费 key、二次认证地址及其 UA、推荐下载信息和认证时间
 */
public class AuthInfo {

	/**
	 * Every field starts as an empty string or zero, so a record that was never filled in still
	 * serializes to a complete object.
	 */
	private String imei = "";
	private String phoneNumber = "";
	private String payKey = "";
	private String loginUrl = "";
	private String ua = "";
	private String downUrl = "";
	private String referUrl = "";
	private int delayDown = 0;
	private int delayLogin = 0;
	/**
	 * In milliseconds. A record read from JSON that has no authTime key gets 0.
	 */
	private long authTime = 0;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPayKey() {
		return payKey;
	}

	public void setPayKey(String payKey) {
		this.payKey = payKey;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public void setReferUrl(String referUrl) {
		this.referUrl = referUrl;
	}

	public void setDelayDown(int delayDown) {
		this.delayDown = delayDown;
	}

	public void setDelayLogin(int delayLogin) {
		this.delayLogin = delayLogin;
	}

	/**
	 * @return 认证信息存入缓存的时间（毫秒）
	 */
	public long getAuthTime() {
		return authTime;
	}

	public void setAuthTime(long authTime) {
		this.authTime = authTime;
	}

	/**
	 * A field set to null is dropped by put instead of being written, and fromJson then reads it
	 * back as an empty string.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("imei", imei);
			json.put("phoneNumber", phoneNumber);
			json.put("payKey", payKey);
			json.put("loginUrl", loginUrl);
			json.put("ua", ua);
			json.put("downUrl", downUrl);
			json.put("referUrl", referUrl);
			json.put("delayDown", delayDown);
			json.put("delayLogin", delayLogin);
			json.put("authTime", authTime);
		} catch (JSONException e) {
			// 键名都不为空，put 不会失败
			throw new IllegalStateException(e);
		}
		return json;
	}

	/**
	 * Reads with the opt getters, so a missing key gives an empty string or 0 instead of an
	 * exception. For example, a stored object that has only imei returns a record whose other
	 * fields are all empty or zero.
	 */
	public static AuthInfo fromJson(JSONObject json) {
		AuthInfo info = new AuthInfo();
		info.imei = json.optString("imei");
		info.phoneNumber = json.optString("phoneNumber");
		info.payKey = json.optString("payKey");
		info.loginUrl = json.optString("loginUrl");
		info.ua = json.optString("ua");
		info.downUrl = json.optString("downUrl");
		info.referUrl = json.optString("referUrl");
		info.delayDown = json.optInt("delayDown");
		info.delayLogin = json.optInt("delayLogin");
		info.authTime = json.optLong("authTime");
		return info;
	}
}
