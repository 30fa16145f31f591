/*
 * Holds one UC account login record and converts it to and from JSON. The randomPassword flag
 * controls how the saved password is exposed: getPassword always returns it, while
 * getRandomPassword returns it only when the flag is set.
 */
package cn.uc.gamesdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UC 账号的登录记录：账号（用户名或 ucid）、保存的密码、是否为服务器下发的随机密码、最近登录时间、来源
 */
public class UcAccount {

	private String account = "";
	private String password = "";
	private boolean randomPassword = false;
	private long lastLoginTime = 0;
	private String source = "";

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRandomPassword() {
		return randomPassword;
	}

	public void setRandomPassword(boolean randomPassword) {
		this.randomPassword = randomPassword;
	}

	/**
	 * 标记为随机密码时，保存的密码就是随机密码；否则为空
	 */
	public String getRandomPassword() {
		// For example, with password "abc" and the flag false this returns an empty string; after
		// setRandomPassword(true) it returns "abc".
		return randomPassword ? password : "";
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * @param source "U"：游戏老账号绑定的已有 ucid；"A"：游戏老账号登录时新得到的 ucid
	 */
	public void setSource(String source) {
		this.source = source;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("password", password);
			// The flag is written under the key isRandomPassword, not under the field name, and
			// fromJson reads that same key.
			json.put("isRandomPassword", randomPassword);
			json.put("lastLoginTime", lastLoginTime);
			json.put("source", source);
		} catch (JSONException e) {
			// 键名都不为空，put 不会失败
			throw new IllegalStateException(e);
		}
		return json;
	}

	/**
	 * A missing isRandomPassword key reads as false, so a record without it is treated as holding
	 * a normal password.
	 */
	public static UcAccount fromJson(JSONObject json) {
		UcAccount ua = new UcAccount();
		ua.account = json.optString("account");
		ua.password = json.optString("password");
		ua.randomPassword = json.optBoolean("isRandomPassword");
		ua.lastLoginTime = json.optLong("lastLoginTime");
		ua.source = json.optString("source");
		return ua;
	}
}
