/*
 * Holds the credentials for an account login (name, password and an optional captcha), plus an
 * encrypt flag and a loginFrom code, and flattens them into a JSONObject. Null name and password
 * go out as empty strings, while captcha is added only when it is non-empty.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;

public class LoginData implements DataProvider {
	/**
	 * These are the values for loginFrom, and only LOGIN_FROM_AUTO is read inside this class.
	 */
	public static final int LOGIN_FROM_AUTO = 1;
	public static final int LOGIN_FROM_BACKGROUND = 2;
	private static final String TAG = "LoginData";
	private String captcha;
	/**
	 * -1 marks a value that was never set, and toJsonObject turns it into 0.
	 */
	private int encrypt = -1;
	private String name;
	private String password;
	private int loginFrom;

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// 账号名称
			if (name != null) {
				jsonObject.put("name", name);
			} else {
				jsonObject.put("name", "");
			}
			// 账号密码
			if (password != null) {
				jsonObject.put("password", password);
			} else {
				jsonObject.put("password", "");
			}
			// 登录发生的位置
			if (loginFrom != LOGIN_FROM_AUTO) {
				jsonObject.put("loginFrom", loginFrom);
			} else {
				jsonObject.put("loginFrom", LOGIN_FROM_AUTO);
			}
			// For example, setEncrypt(1) sends 1, while no call leaves -1 and sends 0;
			// setEncrypt(-1) also sends 0.
			if (encrypt != -1) {
				jsonObject.put("encrypt", encrypt);
			} else {
				jsonObject.put("encrypt", 0);
			}

			// The captcha key is left out entirely unless StringUtils.isNotEmpty accepts the
			// value.
			if (StringUtils.isNotEmpty(captcha)) {
				jsonObject.put("captcha", captcha);
			}

		} catch (Exception e) {
			Logger.log(TAG, "toJsonObject", "json", "\u751f\u6210JSON\u5bf9\u8c61\u51fa\u9519", e, 2,
					AppConfig.moduleVersion);
		}
		return jsonObject;
	}

	public void setLoginFrom(int loginFrom) {
		this.loginFrom = loginFrom;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
	
	public String getCaptcha() {
		return captcha;
	}
}
