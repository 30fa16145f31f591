/*
 * Turns a stored sid into a JSONObject with one key, using an empty string for null. The logging
 * tag differs from the class name, so log lines from here appear under SDKServerDataRefreshSid.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

/**
 * 获取Sid
 */
public class RefreshSidData implements DataProvider {
    private static final String TAG = "SDKServerDataRefreshSid";

    private String sid;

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
            Logger.error(TAG, "toJsonObject", "", e);
        }
        return jsonObj;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
