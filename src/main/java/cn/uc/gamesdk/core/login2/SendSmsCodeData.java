/*
 * Packs a phone number, and a captcha when one is set, into a JSONObject. The mobile key is always
 * present and is empty when the number is null, while the captcha key appears only when
 * StringUtils.isNotEmpty accepts the value. The getters return the stored values as they were set.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;

/**
 * 发送短信
 */
public class SendSmsCodeData implements DataProvider {
    private static final String TAG = "SendSmsCodeData";
    /**
     * 手机号
     */
    private String mobile;

    private String captcha;


    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (mobile != null) {
                jsonObject.put("mobile", mobile);
            } else {
                jsonObject.put("mobile", "");
            }

            if (StringUtils.isNotEmpty(captcha)) {
                jsonObject.put("captcha", captcha);
            }

        } catch (Exception e) {
            Logger.log(TAG, "toJsonObject", "json", "\u751f\u6210JSON\u5bf9\u8c61\u51fa\u9519", e, 2,
                    AppConfig.moduleVersion);
        }

        return jsonObject;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}
