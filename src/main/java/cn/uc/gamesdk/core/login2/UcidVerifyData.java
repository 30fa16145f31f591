/*
 * Writes a sid into a JSONObject under the key sid.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

/**
 * UC登录
 */
public class UcidVerifyData implements DataProvider {
    private static final String TAG = "UcidVerifyData";
    private String sid;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // There is no null check here: org.json removes the key when the value is null, so an
            // unset sid gives an empty object rather than an empty string.
            jsonObject.put("sid", sid);
        } catch (Exception e) {
            Logger.log(TAG, "toString", "json", e.getMessage(), e, 3, AppConfig.moduleVersion);
        }
        return jsonObject;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
