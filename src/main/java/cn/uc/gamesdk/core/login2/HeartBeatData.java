/*
 * Writes one sid into a JSONObject under the key sid, using an empty string for null.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

/**
 * 心跳
 */
public class HeartBeatData implements DataProvider {
	
	private static final String TAG = "HeartBeatData";
	/**
	 * Starts as an empty string, but setSid can store null, which is why toJsonObject still checks
	 * for null before writing.
	 */
	private String sid = "";

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			if (sid != null) {
				jsonObj.put("sid", sid);
			} else {
				jsonObj.put("sid", "");
			}
		} catch (Exception e) {
			Logger.log(TAG, "toJsonObject", "json", "\u751f\u6210JSON\u5bf9\u8c61\u51fa\u9519", e, 2,
					AppConfig.moduleVersion);
		}
		return jsonObj;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

}
