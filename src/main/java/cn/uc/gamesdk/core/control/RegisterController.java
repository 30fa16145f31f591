/*
 * Builds and submits account registration requests and, after a successful registration, turns the
 * result into a logged-in session. register waits for system configuration, builds an encrypted
 * request through buildRegisterRequest, posts it, and refreshes the static captcha flag from the
 * reply. On success it keeps ucid, sid, timeout, game name and the encrypted password in static
 * fields and saves an account record. loginAfterRegister reads those static fields, so it depends
 * on an earlier successful register call; until then they hold their defaults (0 or null).
 * saveUcidRecord is shared by both paths to persist the account and commit the store.
 */
package cn.uc.gamesdk.core.control;

import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.common.model.RegisterInfo;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.pay.config.UpdateController;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.login2.RegisterData;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.UcAccount;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.data.store.UcAccountStore;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.security.KeyManager;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册控制器。
 */
public class RegisterController {
    /**
     * 是否需要验证码。
     */
    private static boolean captchaRequired = false;

    /**
     * 构建注册提交数据。
     *
     * @param registerInfo 注册验证信息。
     * @return 注册提交数据。
     * @throws Exception 密码为空，或者密码加密失败。
     */
    public static RegisterData buildRegisterRequest(RegisterInfo registerInfo) throws Exception {
        // User-entered fields are copied unchanged; only the password is transformed, and encrypt
        // flag 1 tells the server the password is encrypted.
        RegisterData registerData = new RegisterData();
        registerData.setEmail(registerInfo.getEmail());
        registerData.setMobile(registerInfo.getMobile());
        registerData.setNickName(registerInfo.getNickName());
        registerData.setName(registerInfo.getName());
        registerData.setCaptcha(registerInfo.getCaptcha());
        registerData.setEncrypt(1);

        // Set globally before encryption so the account built after a successful registration can
        // read whether the password was generated.
        GlobalVars.isRandomPassword = registerInfo.isRandomPassword();
        try {
            // An empty result from mode 1 encryption is treated as a failure, just like a thrown
            // exception.
            String encryptedPassword = KeyManager.encrypt(1, registerInfo.getPassword());
            // The exception thrown here is also caught by the catch below, so every failure, an
            // empty result included, is logged and reaches the caller as the encryption-failure
            // exception.
            if (!StringUtils.isNotEmpty(encryptedPassword)) {
                throw new Exception("\u5bc6\u7801\u4e3a\u7a7a\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            }

            registerData.setPassword(encryptedPassword);
        } catch (Exception e) {
            Logger.log(TAG, "processRegistData", "json", "\u5bc6\u7801\u91c7\u7528RSA\u52a0\u5bc6\u5931\u8d25", null, 2, AppConfig.moduleVersion);
            throw new Exception("\u5bc6\u7801\u8fdb\u884cRSA\u52a0\u5bc6\u65f6\u5931\u8d25");
        }

        return registerData;
    }

    /**
     * 注册。
     *
     * @param maxRetryTimes 重试次数。
     * @param registerInfo  注册验证信息。
     * @return 应答。
     */
    public static SdkResponse register(int maxRetryTimes, RegisterInfo registerInfo) {
        // Nothing is sent until system configuration is ready; otherwise the caller gets a
        // network-error response straight away.
        if (!SystemConfigCtrl.waitForSystemConfig()) {
            return SdkResponse.networkError("\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }

        RegisterData registerData;
        if (LoginConfig.resourcesInitialized) {
            UpdateController.setUpdateFreqInterceptor();
        }
        try {
            registerData = buildRegisterRequest(registerInfo);
        } catch (Exception e) {
            // Build failures are turned into a network-error response carrying the exception
            // message, so callers of register never see an exception from this step.
            return SdkResponse.networkError(e.getMessage());
        }

        SdkResponse registerRes = HttpWorker2.post("ucid.user.register", registerData, AppConfig.moduleVersion);
        JSONObject jsonObject = null;
        // The captcha flag is read only when the body is a JSONObject, and this happens for failed
        // responses as well as successful ones.
        if (registerRes.getData() instanceof JSONObject) {
            jsonObject = registerRes.getData();
        }
        if (jsonObject != null) {
            // 更新验证码配置信息
            int isCheckCaptcha = jsonObject.optInt("isCheckCaptcha", 0);
            // A missing key defaults to 0 and clears the flag, 1 sets it, and any other value is
            // logged and leaves the previous flag in place.
            if (isCheckCaptcha == 0) {
                captchaRequired = false;
            } else if (isCheckCaptcha == 1) {
                captchaRequired = true;
            } else {
                Logger.log(TAG, "register", "json", "server return isCheckCaptcha error", null, 63, AppConfig.moduleVersion);
            }
        }
        String registeredAccount = null;
        if (registerRes.isSuccess()) {
            // 验证码
            if (StringUtils.isNotEmpty(registerInfo.getCaptcha())) {
                Logger.logEvent("captcha_reg_success", "", "");
            }

            // 注册成功
            jsonObject = registerRes.getData();

            try {
                // All five keys are read before any field is assigned, so one missing key throws
                // JSONException, is logged, and leaves every static field and the account store
                // untouched while the success response is still returned.
                int timeout = jsonObject.getInt("timeout"); // 会话超时时间
                String sid = jsonObject.getString("sid"); // sid
                int ucid = jsonObject.getInt("ucid"); // 注册得到的 ucid
                String gameName = jsonObject.getString("gameName"); // 游戏名称
                int isAlpha = jsonObject.getInt("isAlpha"); // 是否为alpha游戏

                // Kept so loginAfterRegister can finish the login later from these values.
                RegisterController.ucid = ucid;
                RegisterController.sid = sid;
                RegisterController.timeout = timeout;
                RegisterController.gameName = gameName;
                RegisterController.isAlpha = isAlpha;
                RegisterController.password = registerData.getPassword();

                UcAccount ucAccount = new UcAccount();
                // The saved account name is the email when one was given, otherwise the ucid as
                // text, for example ucid 12345 becomes "12345".
                if (StringUtils.isNotEmpty(registerInfo.getEmail())) {
                    registeredAccount = registerInfo.getEmail();
                } else {
                    registeredAccount = String.valueOf(ucid);
                }
                ucAccount.setAccount(registeredAccount);
                // A generated password is stored as entered; a user-chosen one is stored in its
                // encrypted form.
                if (registerInfo.isRandomPassword()) {
                    ucAccount.setPassword(registerInfo.getPassword());
                } else {
                    ucAccount.setPassword(registerData.getPassword());
                }
                ucAccount.setRandomPassword(GlobalVars.isRandomPassword);
                ucAccount.setLastLoginTime(System.currentTimeMillis());

                GlobalVars.currentSid = sid;
                GlobalVars.ucid = ucid;

                Bundle bundle = new Bundle();
                bundle.putInt("ucid", GlobalVars.ucid);
                // Callback code 4 carries the new ucid; loginAfterRegister sends the same
                // notification again.
                CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, bundle);
                GlobalVars.ucAccount = "";

                saveUcidRecord(ucAccount);
            } catch (JSONException e) {
                Logger.log(TAG, "register", "json", jsonObject.toString(),
                        null, 62, AppConfig.moduleVersion);
            }
        } else {
            // Code 133 fetches a new key and retries with one fewer retry, so maxRetryTimes 2
            // allows at most three posts; when retries run out or the fetch fails, the result
            // becomes code -5.
            if (registerRes.getCode() == 133) {
                if (maxRetryTimes > 0 && KeyManager.fetchKey()) {
                    registerRes = register(maxRetryTimes - 1, registerInfo);
                } else {
                    registerRes = SdkResponse.withCode(-5, "\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                }
            } else if (registerRes.getCode() == 134) {
                // Code 134 only shows a toast; the server response is returned unchanged.
                ToastUtil.show("\u5b89\u5168\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002");
            } else if (registerRes.getCode() == SdkResponse.CODE_NETWORK_ERROR) {
                // A network error is rewritten to code -5 with the same fixed message used when
                // retries run out.
                registerRes = SdkResponse.withCode(-5, "\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            }
        }

        return registerRes;
    }

    /**
     * 完成登录，启动会话超时定时器，记录登录成功的ucid。
     *
     * @return 是否登录完成。
     */
    public static boolean loginAfterRegister() {
        // 完成注册
        boolean result = false;

        // These values come from the last successful register; with no such call ucid is 0 and sid
        // is null.
        GlobalVars.ucid = ucid;
        GlobalVars.gameName = gameName;

        LoginController.startSessionTimer(sid, timeout);

        CaptchaManager.stop();

        // 登录成功
        GlobalVars.loginSucceeded = true;
        GlobalVars.isGuest = false;
        UcAccount ucAccount = new UcAccount();
        // Unlike register, this record always uses the ucid as the account name and marks the
        // password as not random.
        ucAccount.setAccount(String.valueOf(ucid));
        ucAccount.setPassword(password);
        ucAccount.setRandomPassword(false);
        ucAccount.setLastLoginTime(System.currentTimeMillis());

        // The success result is reported before the record is saved, and the return value comes
        // from saveUcidRecord.
        CpNotifier.notifyResult(UCGameSDKStatusCode.SUCCESS, "\u767b\u5f55\u6210\u529f");

        Bundle bundle = new Bundle();
        bundle.putInt("ucid", GlobalVars.ucid);
        CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, bundle);
        result = saveUcidRecord(ucAccount);

        return result;
    }

    /**
     * Sets account type 0, saves the record and commits the file store, then always returns true;
     * exceptions from the store propagate to the caller.
     */
    public static boolean saveUcidRecord(UcAccount ucAccount) {
        // 保存登录记录
        SdkPreference.setUserAccountType(0);
        Logger.log(TAG, "saveUcidRecord", "\u66f4\u65b0ucid\u767b\u5f55\u5386\u53f2");

        UcAccountStore ucAccountStore = AccountStores.ucAccountStore();
        ucAccountStore.saveRecord(ucAccount);
        AccountStores.fileStore().commit();

        return true;
    }

    public static boolean isCaptchaRequired() {
        return captchaRequired;
    }

    public static final String TAG = "RegisteCtrl";
    /**
     * These fields are written only by a successful register and read by loginAfterRegister.
     */
    private static int ucid;
    private static String sid;
    private static int timeout;
    private static String gameName;
    private static int isAlpha;
    private static String password;

}
