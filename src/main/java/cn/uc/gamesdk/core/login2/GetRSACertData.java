/*
 * Writes a sid, a domain and a version string into a JSONObject. Only sid gets an empty-string
 * default when it is null.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

/**
 * 获取证书信息
 */
public class GetRSACertData implements DataProvider {
    private static final String TAG = "GetRSACertData";
    private String sid;

    private String domain;
    private String ver;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (sid != null) {
                jsonObj.put("sid", sid);
            } else {
                jsonObj.put("sid", "");
            }
            // domain and ver are put without a null check, and org.json drops a key whose value is
            // null, so an unset one is left out of the result rather than sent empty.
            jsonObj.put("domain", domain);
            jsonObj.put("ver", ver);
        } catch (Exception e) {
            Logger.error(TAG, "toJsonObject", "", e);
        }
        return jsonObj;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
