/*
 * Holds one phone-number login history entry and converts it to and from JSON, using the same keys
 * in toJson and fromJson. The password field carries the ticket for that login, not a password the
 * user typed.
 */
package cn.uc.gamesdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号（短信、ticket）登录的历史记录：手机号账号、服务器下发的 ticket、账号类型、登录时间
 */
public class LoginHistory {

	private String account = "";
	private String password = "";
	private int accountType = 0;
	private long time = 0;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @return 免密登录用的 ticket
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The account type is written to and read from JSON but has no getter here. A missing key
	 * reads back as 0.
	 */
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("password", password);
			json.put("accountType", accountType);
			json.put("time", time);
		} catch (JSONException e) {
			// 键名都不为空，put 不会失败
			throw new IllegalStateException(e);
		}
		return json;
	}

	/**
	 * Missing keys give empty strings and zeros, the same values a new instance starts with, so an
	 * incomplete stored entry still loads.
	 */
	public static LoginHistory fromJson(JSONObject json) {
		LoginHistory history = new LoginHistory();
		history.account = json.optString("account");
		history.password = json.optString("password");
		history.accountType = json.optInt("accountType");
		history.time = json.optLong("time");
		return history;
	}
}
