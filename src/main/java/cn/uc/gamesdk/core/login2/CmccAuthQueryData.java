/*
 * Carries a sid and a phone string and writes both into a JSONObject. A null field is written as
 * an empty string, so both keys are present whenever the puts succeed.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

public class CmccAuthQueryData implements DataProvider {
    private static final String TAG = "CmccAuthQueryData";
    private String sid;
    private String phone;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (sid != null) {
                jsonObj.put("sid", sid);
            } else {
                jsonObj.put("sid", "");
            }
            if (phone != null) {
                jsonObj.put("phone", phone);
            } else {
                jsonObj.put("phone", "");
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

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
