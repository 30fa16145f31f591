/*
 * Builds a JSONObject that holds only the sid, written as an empty string when it is unset. Any
 * exception during the put is logged through Logger.error and the object is returned as it stands.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

/**
 * 获取游戏公告
 */
public class QueryNotificationsData implements DataProvider {
    private static final String TAG = "QueryNotificationsData";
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
