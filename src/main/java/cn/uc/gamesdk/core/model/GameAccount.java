/*
 * Holds one legacy game-account login record and converts it to and from JSON under the keys
 * account, password, ucid and lastLoginTime. toJson and fromJson share these keys, so they must
 * change together. The ucid can be set and serialized, but this class gives no getter for it.
 */
package cn.uc.gamesdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏老账号的登录记录：游戏账号、保存的密码、绑定的 ucid、最近登录时间
 */
public class GameAccount {

	private String account = "";
	private String password = "";
	private String ucid = "";
	private long lastLoginTime = 0;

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

	public void setUcid(String ucid) {
		this.ucid = ucid;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("password", password);
			json.put("ucid", ucid);
			json.put("lastLoginTime", lastLoginTime);
		} catch (JSONException e) {
			// 键名都不为空，put 不会失败
			throw new IllegalStateException(e);
		}
		return json;
	}

	/**
	 * Missing keys leave empty strings and a last login time of 0, which are the same values a new
	 * instance starts with.
	 */
	public static GameAccount fromJson(JSONObject json) {
		GameAccount ga = new GameAccount();
		ga.account = json.optString("account");
		ga.password = json.optString("password");
		ga.ucid = json.optString("ucid");
		ga.lastLoginTime = json.optLong("lastLoginTime");
		return ga;
	}
}
