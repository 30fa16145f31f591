/*
 * Writes a sid and an alpha code into a JSONObject, each set to an empty string when it is null,
 * so both keys are present whenever the puts succeed. Exceptions are logged under the tag
 * SDKServerDataVerifyAlphaCode and the partial object is returned.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

public class VerifyAlphaCodeData implements DataProvider {
    private static final String TAG = "SDKServerDataVerifyAlphaCode";
    private String sid;
    private String alphaCode;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (sid != null) {
                jsonObj.put("sid", sid);
            } else {
                jsonObj.put("sid", "");
            }

            // 验码
            if (alphaCode != null) {
                jsonObj.put("alphaCode", alphaCode);
            } else {
                jsonObj.put("alphaCode", "");
            }
        } catch (Exception e) {
            Logger.error(TAG, "toJsonObject", "", e);
        }
        return jsonObj;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setAlphaCode(String alphaCode) {
        this.alphaCode = alphaCode;
    }
}
