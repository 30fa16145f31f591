/*
 * Holds the account, ticket and optional captcha of a ticket login and turns them into a JSON
 * object through the DataProvider interface.
 */
package cn.uc.gamesdk.core.login2;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;

import org.json.JSONObject;

public class TicketLoginData implements DataProvider {
	private static final String TAG = "TicketLoginData";
	private String account;
	private String ticket;

	private String captcha;

	@Override
	public JSONObject toJsonObject() {
		JSONObject loginData = new JSONObject();
		try {
			// The account and ticket keys are always written, as empty strings when null, so the
			// object always has both.
			if (this.account != null) {
				loginData.put("account", this.account);
			} else {
				loginData.put("account", "");
			}
			if (this.ticket != null) {
				loginData.put("ticket", this.ticket);
			} else {
				loginData.put("ticket", "");
			}
			
			// The captcha key is left out when null or empty; e.g. after setCaptcha("") the object
			// holds only account and ticket.
			if(StringUtils.isNotEmpty(this.captcha)){
				loginData.put("captcha", this.captcha);
			}

		} catch (Exception e) {
			// Errors are logged and the object built so far is returned, never null.
			Logger.log(TAG, "toJsonObject", "json", "生成JSON对象出错", e,
					2, AppConfig.moduleVersion);
		}
		return loginData;
	}
	
	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getTicket() {
		return ticket;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}
}
