/*
 * Request data for a password change. toJsonObject writes empty strings for unset values, so all
 * four keys are always present.
 */
package cn.uc.gamesdk.core.http.request;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

/**
 * 修改密码（ucid.user.changePassword）：新旧密码为 KeyManager 加密后的密文
 */
public class ChangePasswordData implements DataProvider {
	private static final String TAG = "ChangePasswordData";
	private String sid;
	private String oldPassword;
	private String newPassword;
	/**
	 * Stays 0 when setEncrypt is never called.
	 */
	private int encrypt;

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sid", sid == null ? "" : sid);
			jsonObject.put("oldPassword", oldPassword == null ? "" : oldPassword);
			jsonObject.put("newPassword", newPassword == null ? "" : newPassword);
			jsonObject.put("encrypt", encrypt);
		} catch (Exception e) {
			// A failure is reported through Logger.log, which writes it to the error log file at
			// once. The partly filled object is still returned.
			Logger.log(TAG, "toJsonObject", "json", "生成JSON对象出错", e, 2, AppConfig.moduleVersion);
		}
		return jsonObject;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}
}
