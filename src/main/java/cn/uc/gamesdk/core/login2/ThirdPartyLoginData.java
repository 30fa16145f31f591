/*
 * Holds the token and ticket of a third-party login and turns them into a JSON object through the
 * DataProvider interface.
 */
package cn.uc.gamesdk.core.login2;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;

import org.json.JSONObject;

public class ThirdPartyLoginData implements DataProvider {
	private static final String TAG = "ThirdPartyLoginData";

	private String token;

	private String ticket;

	@Override
	public JSONObject toJsonObject() {
		JSONObject accountJson = new JSONObject();
		try {
			// The token key is always present, as an empty string when unset, while the ticket key
			// is added only when non-empty.
			if (this.token != null) {
				accountJson.put("token", this.token);
			} else {
				accountJson.put("token", "");
			}
			
			if(StringUtils.isNotEmpty(this.ticket)){
				accountJson.put("ticket", this.ticket);
			}
		} catch (Exception e) {
			// A failure is logged and the partly filled object is returned rather than null.
			Logger.log(TAG, "toJsonObject", "json", "生成JSON对象出错", e,
					2, AppConfig.moduleVersion);
		}
		return accountJson;
	}
	
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getTicket() {
		return ticket;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
