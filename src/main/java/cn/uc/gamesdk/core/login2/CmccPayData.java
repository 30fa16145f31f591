/*
 * Collects the fields of a payment through setters and flattens them into one JSONObject in
 * toJsonObject: amount, keys, phone, role data and callback info. Each string field is checked for
 * null and written as an empty string instead, so its key is present when building succeeds. The
 * amount is written as a float widened to double, with no rounding. An exception while building is
 * logged, and the object built so far is returned, so keys after the failure point may be missing.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

public class CmccPayData implements DataProvider {// CMCC移动代付
    private static final String TAG = "CmccPayData";
    // 根据英文字母大小排序
    private String callbackInfo;
    /**
     * The setters store each value as given, null included, and no field is checked until
     * toJsonObject runs.
     */
    private String grade;
    private String loginKey;
    /**
     * This is widened to double when it is put, so 0.1f goes out as 0.10000000149011612 rather
     * than exactly 0.1.
     */
    private float payAmount;
    private String payKey;
    private String payUserId;
    private String phone;
    private String roleId;
    private String roleName;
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
            // org.json rejects NaN and infinite doubles, so such an amount throws here and no key
            // after sid gets written.
            jsonObj.put("payAmount", payAmount);
            // payUserId
            if (payUserId != null) {
                jsonObj.put("payKey", payKey);
            } else {
                jsonObj.put("payKey", "");
            }
            // payKey
            if (payKey != null) {
                jsonObj.put("payKey", payKey);
            } else {
                jsonObj.put("payKey", "");
            }
            // loginKey
            if (loginKey != null) {
                jsonObj.put("loginKey", loginKey);
            } else {
                jsonObj.put("loginKey", "");
            }
            // phone
            if (phone != null) {
                jsonObj.put("phone", phone);
            } else {
                jsonObj.put("phone", "");
            }
            if (payUserId != null) {
                jsonObj.put("payUserId", payUserId);
            } else {
                jsonObj.put("payUserId", "");
            }
            // callbackInfo (选填)
            if (callbackInfo != null) {
                jsonObj.put("callbackInfo", callbackInfo);
            } else {
                jsonObj.put("callbackInfo", "");
            }
            // roleId (选填),游戏中的角色ID
            if (roleId != null) {
                jsonObj.put("roleId", roleId);
            } else {
                jsonObj.put("roleId", "");
            }
            // roleName (选填),游戏中的角色名称
            if (roleName != null) {
                jsonObj.put("roleName", roleName);
            } else {
                jsonObj.put("roleName", "");
            }
            // grade (选填),游戏中的角色等级。
            if (grade != null) {
                jsonObj.put("grade", grade);
            } else {
                jsonObj.put("grade", "");
            }
        } catch (Exception e) {
            Logger.log(TAG, "toJsonObject", "json", "\u751f\u6210JSON\u5bf9\u8c61\u51fa\u9519", e, 2,
                    AppConfig.moduleVersion);
        }
        return jsonObj;
    }

    public void setPayAmount(float payAmount) {
        this.payAmount = payAmount;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPayUserId(String payUserId) {
        this.payUserId = payUserId;
    }

    public void setPayKey(String payKey) {
        this.payKey = payKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
