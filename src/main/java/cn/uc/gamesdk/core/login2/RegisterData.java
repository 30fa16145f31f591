/*
 * Collects the fields for account registration (password, mobile, email, name and nickname), an
 * encrypt flag and an optional captcha, and writes them into one JSONObject. Each of the five
 * string fields always yields a key, with an empty string in place of null. Only password and
 * captcha have getters; the other fields are set only through setters.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;

/**
 * 注册 登录
 */
public class RegisterData implements DataProvider {
    private static final String TAG = "RegisterData";

    private String password;
    private String mobile;
    private String email;
    private String name;
    private String nickName;
    private String captcha;

    /**
     * -1 means setEncrypt was never called, and it is sent as 0, so an explicit 0 and no call give
     * the same output.
     */
    private int encrypt = -1;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (password != null) {
                jsonObject.put("password", password);
            } else {
                jsonObject.put("password", "");
            }

            if (mobile != null) {
                jsonObject.put("mobile", mobile);
            } else {
                jsonObject.put("mobile", "");
            }

            if (email != null) {
                jsonObject.put("email", email);
            } else {
                jsonObject.put("email", "");
            }

            if (name != null) {
                jsonObject.put("name", name);
            } else {
                jsonObject.put("name", "");
            }

            if (nickName != null) {
                jsonObject.put("nickName", nickName);
            } else {
                jsonObject.put("nickName", "");
            }

            // For example, setEncrypt(1) sends "encrypt":1, while leaving the default -1 sends
            // "encrypt":0.
            if (encrypt != -1) {
                jsonObject.put("encrypt", encrypt);
            } else {
                jsonObject.put("encrypt", 0);
            }

            // captcha is the only key that can be absent: it is omitted unless
            // StringUtils.isNotEmpty accepts the value, instead of being sent empty.
            if (StringUtils.isNotEmpty(captcha)) {
                jsonObject.put("captcha", captcha);
            }

        } catch (Exception e) {
            Logger.error(TAG, "toJsonObject", "", e);
        }
        return jsonObject;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
