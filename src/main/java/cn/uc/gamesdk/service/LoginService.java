/*
 * Routes string-named login actions from the bridge, each with a JSON parameter object, to private
 * handlers and wraps each outcome in a ServiceResult through ServiceResultConverter. The handlers
 * build LoginVo or RegisterInfo objects for LoginController and RegisterController, read and prune
 * account history through AccountStores, and record choices such as the last account and the
 * auto-login flag in SdkPreference. Login state is shared through static GlobalVars fields
 * (currentSid, ucid, loginSucceeded, isGuest, bindResult), which several handlers set or clear,
 * and through the static historyLoaded flag. The guest-binding handlers first log in or register,
 * then pass the new sid to the SDK callback listener, and mark the user as bound and no longer a
 * guest only when that callback reports success. isSynch tells the Service base which actions are
 * synchronous; execute dispatches them and logs results with passwords masked.
 */
package cn.uc.gamesdk.service;

import android.os.Bundle;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.UCBindGuestResult;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.model.GameAccount;
import cn.uc.gamesdk.core.model.UcAccount;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.common.model.RegisterInfo;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.context.SdkContext;
import cn.uc.gamesdk.core.control.CaptchaManager;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.RegisterController;
import cn.uc.gamesdk.core.control.SettingsStore;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.data.store.GameAccountStore;
import cn.uc.gamesdk.core.data.store.UcAccountStore;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.widget.login.LayoutManager;
import cn.uc.gamesdk.core.login.layout.LoginLayoutCtrl;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields; every handler works on its JSON argument and on static or global
 * state, so the order in which callers invoke actions (for example login before loginNotifyCp)
 * decides what GlobalVars holds.
 */
public class LoginService extends Service {

    private static final String TAG = "LoginService";

    //get actions
    private static final String GET_LOGIN_CONFIG = "getLoginConfig";//获取登录页初始化配置信息
    /**
     * The plain action is not listed in isSynch and routes to getLoginHistory, which may fetch
     * remote history. The Sync action below routes to getLoginHistorySync, which only reads local
     * stores.
     */
    private static final String GET_LOGIN_HISTORY_WITH_GAME = "getLoginHistoryWithGame";//获取登录历史（包含游戏角色）
    private static final String GET_LOGIN_HISTORY_WITH_GAME_SYNC = "getLoginHistoryWithGameSync";//获取登录历史（包含游戏角色）
    /**
     * The only public action name. Despite its value it is routed to getLoginHistorySync, not to
     * the method named getLoginHistory, so it never triggers the remote history fetch.
     */
    public static final String METHOD_GET_LOGIN_HISTORY = "getLoginHistory";

    private static final String DELETE_LOGIN_HISTORY = "deleteLoginHistory";//删除登录历史
    //post actions
    private static final String LOGIN = "login";//正常登陆
    private static final String REGISTER = "register";//注册
    private static final String DO_LOGIN_FOR_REGISTER = "doLoginForRegister";//注册完成
    private static final String EXIT_SDK = "exitSdk";//退出SDK
    private static final String LOGIN_NOTIFY_CP = "loginNotifyCp";//登录完成通知游戏方
    private static final String LOGOUT = "logout";//退出登录
    private static final String CHANGE_PASSWORD = "changePassword";//修改密码
    private static final String LOGOUT_NOTIFY_CP = "logoutNotifyCp";//退出登录通知游戏方
    private static final String GET_UCID_LOGIN_HISTORY_COUNT = "getUCIDLoginHistoryCount";//获取UC账号登录历史记录个数
    private static final String LOGIN_FOR_GUEST_BIND = "loginForGuestBind";//登录绑定游客账号
    private static final String REGISTER_FOR_GUEST_BIND = "registerForGuestBind";//注册并且绑定游客账号
    private static final String SET_AUTO_LOGIN_STATE = "setAutoLoginState";//设置自动登陆状态
    private static final String JUMP_TO_LOGIN_WIDGET = "jumpToLoginWidget"; //H5 生成的页面点击公告,跳转至 登录

    /**
     * 是否是同步方法
     */
    @Override
    public boolean isSynch(String action) {
        // True for nine actions. Every other action is reported as not synchronous, including
        // login, register, changePassword, both guest-bind actions, setAutoLoginState,
        // jumpToLoginWidget and getLoginHistoryWithGame. An action added to execute falls into the
        // non-synchronous group unless it is also listed here.
        return DELETE_LOGIN_HISTORY.equals(action) || GET_LOGIN_CONFIG.equals(action)
                || EXIT_SDK.equals(action) || DO_LOGIN_FOR_REGISTER.equals(action)
                || LOGIN_NOTIFY_CP.equals(action) || LOGOUT.equals(action)
                || GET_LOGIN_HISTORY_WITH_GAME_SYNC.equals(action) || LOGOUT_NOTIFY_CP.equals(action)
                || GET_UCID_LOGIN_HISTORY_COUNT.equals(action);
    }

    /**
     * 执行方法内容
     *
     * @param action      方法名称
     * @param paramObj    json参数
     * @param callbackStr json方法回调ID
     */
    @Override
    public ServiceResult execute(String action, JSONObject paramObj, String callbackStr) {
        // Stays null when no constant matches, and execute returns that null. The action strings
        // are all distinct, so at most one of the independent ifs below assigns it.
        ServiceResult result = null;
        if (GET_LOGIN_CONFIG.equals(action)) {// 获取登录页初始化配置信息
            result = getLoginConfig();
        }

        if (GET_LOGIN_HISTORY_WITH_GAME.equals(action)) {// 获取登录历史，包含游戏role信息
            result = getLoginHistoryWithGame(paramObj);
        }

        if (GET_LOGIN_HISTORY_WITH_GAME_SYNC.equals(action)) {// 获取登录历史，包含游戏role信息
            result = getLoginHistoryWithGameSync(paramObj);
        }

        if (DELETE_LOGIN_HISTORY.equals(action)) {// 删除登录历史
            result = deleteLoginHistory(paramObj);
        }

        if (LOGIN.equals(action)) {// 正常登陆
            result = login(paramObj);
        }

        if (REGISTER.equals(action)) {// 注册
            result = register(paramObj);
        }

        if (DO_LOGIN_FOR_REGISTER.equals(action)) {// 注册完成
            result = doLoginForRegister(paramObj);
        }

        if (EXIT_SDK.equals(action)) {// 退出SDK
            result = exitSdk();
        }

        if (LOGIN_NOTIFY_CP.equals(action)) {// 登录完成通知游戏方
            result = loginNotifyCp(paramObj);
        }

        if (LOGOUT.equals(action)) {// 退出登录
            result = logout(paramObj);
        }
        // This if/else splits the dispatch. Only jumpToLoginWidget skips the else block, so it
        // alone is never logged at the end; every earlier action still passes through the else
        // branch and is logged. The actions from logoutNotifyCp onward are dispatched only inside
        // that branch.
        if (JUMP_TO_LOGIN_WIDGET.equals(action)) { // H5 生成的页面点击公告,跳转至 登录
            result = jumpToLoginWidget(paramObj);
        } else {

            if (LOGOUT_NOTIFY_CP.equals(action)) {// 退出登录通知游戏方
                result = logoutNotifyCp(paramObj);
            }

            if (CHANGE_PASSWORD.equals(action)) {// 修改密码
                result = changePassword(paramObj);
            }

            if (METHOD_GET_LOGIN_HISTORY.equals(action)) {// 获取登录历史
                //跟GET_LOGIN_HISTORY_WITH_GAME_SYNC调用的相同的方法
                result = getLoginHistorySync(paramObj);
            }

            if (GET_UCID_LOGIN_HISTORY_COUNT.equals(action)) {// 获取UC账号登录历史记录个数
                result = getLoginHistoryCount(paramObj);
            }

            if (LOGIN_FOR_GUEST_BIND.equals(action)) {// 登录绑定游客账号
                result = loginForGuestBind(paramObj);
            }

            if (REGISTER_FOR_GUEST_BIND.equals(action)) {// 注册绑定游客账号
                result = registerForGuestBind(paramObj);
            }

            if (SET_AUTO_LOGIN_STATE.equals(action)) {// 设置自动登陆状态
                result = setAutoLoginState(paramObj);
            }

            // Logs once per call, whichever action ran. Unknown actions get a fixed message
            // instead of a result body.
            String logMsg;
            if (result == null) {
                logMsg = "action not result or action not found";
            } else {
                logMsg = result.getJSONString();
                // Masks any password value echoed in a result before logging. The lazy .*? stops
                // at the first closing quote, so {"password":"abc","x":1} becomes
                // {"password":"*","x":1} and the other fields stay intact. The contains check
                // skips the regex for results that carry no password.
                if (logMsg.contains("\"password\":\"")) {
                    logMsg = logMsg.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
                }
            }

            Logger.log(TAG, action, logMsg);
        }

        return result;
    }

    /**
     * 设置自动登陆状态
     */
    private ServiceResult setAutoLoginState(JSONObject paramObj) {
        // Defaults to true when isAutoLogin is missing, so a call with an empty object turns
        // auto-login on.
        final boolean isAutoLogin = paramObj.optBoolean("isAutoLogin", true);
        SdkPreference.setAutoLogin(isAutoLogin);
        return ServiceResultConverter.toWrapSuccessResult(null);//没有返回值
    }

    /**
     * 登陆绑定游客账号
     */
    private ServiceResult loginForGuestBind(JSONObject paramObj) {
        // Keeps the current last account, the guest's, so each failure path after a successful
        // login can restore it.
        String preGuestAccount = SdkPreference.getLastAccount();
        // Cleared first so a true value left by an earlier bind cannot survive a failed attempt;
        // it becomes true only after the callback confirms the binding.
        GlobalVars.bindResult = false;

        Logger.trace(TAG, "loginForGuestBind", "enter", "");
        String account = paramObj.optString("account");
        String password = paramObj.optString("password");
        int accountType = paramObj.optInt("accountType");
        boolean rememberPwd = paramObj.optBoolean("rememberPassword", true);
        boolean isAutoLogin = paramObj.optBoolean("isAutoLogin", true);

        int securityType = paramObj.optInt("securityType");


        LoginVo loginVo = new LoginVo();
        loginVo.setAccount(account);
        loginVo.setAccountType(accountType);
        loginVo.setPassword(password);
        loginVo.setRememberPwd(rememberPwd);
        loginVo.setAutoLogin(isAutoLogin);
        loginVo.setSecurityType(securityType);

        // Unlike login, no captcha is passed and the auto-login preference is not written before
        // the request.
        SdkResponse loginRes = LoginController.login(loginVo);

        // 登录流程结束,菜单显示常规菜单
        SettingsStore.setState("menu", true);

        ServiceResult serviceResult;
        if (loginRes.isSuccess()) {
            UCBindGuestResult ucBindGuestResult = new UCBindGuestResult();
            // Cleared before the callback, so while binding is undecided neither the guest nor the
            // new account is the remembered one; each branch below then writes the account that
            // should remain.
            SdkPreference.setLastAccount("");

            String sid = loginRes.getData().optString("sid", "");
            if (StringUtils.isNotEmpty(sid)) {
                try {
                    Bundle b = new Bundle();
                    b.putString("sid", sid);
                    // Code 2 hands the new sid to the SDK callback listener, which performs the
                    // guest binding and returns a Bundle with isSuccess and msg. If the listener
                    // returns null, getBoolean throws, and the catch below restores the guest
                    // account and reports failure.
                    b = CoreDispatcher.getInstance().getSdkCallbackListener().callback(2, b);
                    boolean bindGame = b.getBoolean("isSuccess");
                    ucBindGuestResult.setSuccess(bindGame);
                    ucBindGuestResult.setMsg(b.getString("msg"));
                    // Only on this branch does the bind count: the new account becomes the
                    // remembered one and the user stops being a guest.
                    if (ucBindGuestResult.isSuccess()) {
                        Logger
                                .trace(TAG, "loginForGuestBind", "cost", "");
                        SdkPreference.setLastAccount(account);
                        GlobalVars.bindResult = true;
                        GlobalVars.isGuest = false;
                        serviceResult = ServiceResultConverter
                                .toWrapSuccessResult(loginRes.getData());
                    } else {
                        // The binding was refused although the UC login succeeded, so the guest
                        // account is restored as the last account; bindResult stays false.
                        SdkPreference.setLastAccount(preGuestAccount);
                        Logger
                                .trace(TAG, "loginForGuestBind", "cost", "");
                        serviceResult = ServiceResultConverter
                                .toErrorResult(ucBindGuestResult.getMsg());
                    }
                } catch (Exception e2) {
                    // Any exception thrown during the callback exchange ends here, with the same
                    // restore as a refused binding and a fixed error message.
                    SdkPreference.setLastAccount(preGuestAccount);
                    Logger.log(TAG, "loginForGuestBind", "INNER",
                            "调用游戏的游客绑定操作时出错", e2, 2,
                            AppConfig.moduleVersion);
                    Logger.trace(TAG, "loginForGuestBind", "cost", "");
                    serviceResult = ServiceResultConverter.toErrorResult("游客激活失败");
                }
            } else {
                // A successful login without a sid cannot be bound, so it is treated as a failure
                // and the guest account is put back.
                SdkPreference.setLastAccount(preGuestAccount);
                Logger.trace(TAG, "loginForGuestBind", "cost", "");
                serviceResult = ServiceResultConverter.toErrorResult(loginRes.getMessage());
            }
        } else {
            // The login itself failed. The last account was never cleared on this path, so nothing
            // needs restoring.
            Logger.trace(TAG, "loginForGuestBind", "cost", "");
            serviceResult = ServiceResultConverter.toErrorResult(loginRes.getMessage());
        }
        return serviceResult;
    }

    /**
     * 注册绑定游客账号
     */
    private ServiceResult registerForGuestBind(JSONObject paramObj) {
        // Same bind protocol as loginForGuestBind, but it starts from a registration. Unlike that
        // method, it never saves or restores the previous last account on failure.
        GlobalVars.bindResult = false;

        Logger.trace(TAG, "registerForGuestBind", "enter", "");
        String nickName = paramObj.optString("nickName");
        String password = paramObj.optString("password");
        String email = paramObj.optString("email");
        String name = paramObj.optString("name");
        String mobile = paramObj.optString("mobile");
        boolean isRandomPassword = paramObj.optBoolean("isRandomPassword");

        RegisterInfo registerInfo = new RegisterInfo();
        registerInfo.setNickName(nickName);
        registerInfo.setEmail(email);
        registerInfo.setMobile(mobile);
        registerInfo.setName(name);
        registerInfo.setPassword(password);
        registerInfo.setRandomPassword(isRandomPassword);

        SdkResponse registerAndLgoinRes = RegisterController.register(1, registerInfo);
        ServiceResult serviceResult;

        if (registerAndLgoinRes.isSuccess()) {

            UCBindGuestResult ucBindGuestResult = new UCBindGuestResult();

            String sid = registerAndLgoinRes.getData().optString("sid", "");
            // -1 marks a response without ucid, which later leaves the remembered account
            // unchanged.
            int egameUserId = registerAndLgoinRes.getData().optInt("ucid", -1);

            if (StringUtils.isNotEmpty(sid)) {
                try {
                    Bundle b = new Bundle();
                    b.putString("sid", sid);
                    b = CoreDispatcher.getInstance().getSdkCallbackListener().callback(2, b);

                    boolean bindGame = b.getBoolean("isSuccess");

                    ucBindGuestResult.setSuccess(bindGame);
                    ucBindGuestResult.setMsg(b.getString("msg"));
                    if (ucBindGuestResult.isSuccess()) {
                        //注册成功
                        String account = "";
                        // The remembered account is the email when one was given, otherwise the
                        // ucid as text; for example, ucid 12345 with no email gives "12345".
                        // Without a ucid the account stays empty and is not saved, yet
                        // GlobalVars.ucAccount and the LoginVo below still receive the empty
                        // string.
                        if (egameUserId != -1) {
                            if (StringUtils.isNotEmpty(email)) {
                                account = email;
                            } else {
                                account += egameUserId;
                            }
                            SdkPreference.setLastAccount(account);
                        }
                        // This path sets the logged-in state itself instead of waiting for
                        // loginNotifyCp.
                        GlobalVars.loginSucceeded = true; //更新登陆状态
                        GlobalVars.ucid = egameUserId;
                        GlobalVars.gameName = registerAndLgoinRes.getData().optString("gameName", "");
                        GlobalVars.nickname = registerAndLgoinRes.getData().optString("nickName");
                        GlobalVars.isRandomPassword = false;
                        GlobalVars.ucAccount = account;
                        // Callback code 4 reports the ucid to the listener; logoutNotifyCp sends
                        // the same code with ucid 0.
                        Bundle b2 = new Bundle();
                        b2.putInt("ucid", GlobalVars.ucid);
                        CoreDispatcher.getInstance().getSdkCallbackListener()
                                .callback(4, b2);

                        // Stored as the current login with the freshly registered password;
                        // rememberPwd is forced to true.
                        LoginVo loginVo = new LoginVo();
                        loginVo.setAccount(account);
                        loginVo.setPassword(password);
                        loginVo.setRememberPwd(true);
                        GlobalVars.curLoginVo = loginVo;

                        // Starts the session timer with the sid and timeout from the response; a
                        // missing timeout is passed as 0 by optInt.
                        LoginController.startSessionTimer(registerAndLgoinRes.getData().optString("sid"), registerAndLgoinRes.getData().optInt("timeout"));

                        // Set only after every step above has run, so an exception in any earlier
                        // step leaves it false.
                        GlobalVars.bindResult = true;

                        Logger.trace(TAG, "registerForGuestBind", "cost", "");
                        GlobalVars.isGuest = false; //登陆了
                        serviceResult = ServiceResultConverter.toWrapSuccessResult(registerAndLgoinRes.getData());
                    } else {//绑定失败
                        Logger.trace(TAG, "registerForGuestBind", "cost", "");
                        serviceResult = ServiceResultConverter
                                .toErrorResult(ucBindGuestResult.getMsg());
                    }
                } catch (Exception e2) {
                    Logger.log(TAG, "registerForGuestBind", "INNER",
                            "调用注册并绑定接口时出错", e2, 2,
                            AppConfig.moduleVersion);
                    Logger.trace(TAG, "registerForGuestBind", "cost", "");
                    serviceResult = ServiceResultConverter.toErrorResult("游客激活失败");
                }
            } else {
                Logger.trace(TAG, "registerForGuestBind", "cost", "");
                serviceResult = ServiceResultConverter.toErrorResult(registerAndLgoinRes.getMessage());
            }
        } else {
            Logger.trace(TAG, "registerForGuestBind", "cost", "");
            serviceResult = ServiceResultConverter.toErrorResult(registerAndLgoinRes.getMessage());
        }
        return serviceResult;
    }

    /**
     * 获取UC账号登录历史记录个数
     */
    private ServiceResult getLoginHistoryCount(JSONObject paramObj) {
        // A count is reported only when it is non-negative; a negative value leaves resultObj
        // without count, which selects the error result below. For example, 3 stored accounts
        // yield {"count":3}, and 0 yields {"count":0}, still a success.
        int ucidHistoryCount = AccountStores.ucAccountStore().getCount();

        JSONObject resultObj = new JSONObject();
        if (ucidHistoryCount >= 0) {
            try {
                resultObj.put("count", ucidHistoryCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ServiceResult serviceResult;

        if (resultObj.has("count")) {
            serviceResult = ServiceResultConverter.toWrapSuccessResult(resultObj);
        } else {
            serviceResult = ServiceResultConverter.toErrorResult("获取UC账号登录历史出错");
        }

        return serviceResult;
    }

    /**
     * 修改密码
     */
    private ServiceResult changePassword(JSONObject paramObj) {
        Logger.trace(TAG, "changePassword", "enter", "");
        String oldPassword = paramObj.optString("oldPassword");
        String newPassword = paramObj.optString("password");

        // Passes the new password before the old one.
        SdkResponse sdkResponse = LoginController.changePassword(1, newPassword, oldPassword);
        Logger.trace(TAG, "changePassword", "cost", "");
        // The whole SdkResponse JSON goes through toSuccessResult whether or not the change
        // succeeded, so the caller reads the outcome from that body.
        return ServiceResultConverter.toSuccessResult(sdkResponse.toJson());
    }

    /**
     * 退出登录通知游戏方
     */
    private ServiceResult logoutNotifyCp(JSONObject paramObj) {
        // A missing code defaults to 1, the successful logout path.
        int code = paramObj.optInt("code", 1);
        String account = paramObj.optString("account", "");

        // A non-empty account becomes the remembered one with account type 0, the value
        // deleteLoginHistory treats as a UC account. An empty account instead marks the user as
        // logged out in preferences.
        if (StringUtils.isNotEmpty(account)) {
            SdkPreference.setLastAccount(account);
            SdkPreference.setUserAccountType(0);
        } else {
            SdkPreference.setLoggedOut(true);
        }

        // 登陆相关
        LoginController.reset();
        // 清空验证码
        CaptchaManager.stop();

        // LoginController and CaptchaManager are reset above regardless of code. Only code 1 also
        // clears sid, ucid and loginSucceeded, reports ucid 0 through callback 4 and tells the
        // game the logout succeeded.
        if (code == 1) {
            // 更新登陆状态为未登陆
            GlobalVars.currentSid = "";
            GlobalVars.ucid = 0;
            GlobalVars.loginSucceeded = false;

            Bundle bundle = new Bundle();
            bundle.putInt("ucid", GlobalVars.ucid);
            CoreDispatcher.getInstance().getSdkCallbackListener()
                    .callback(4,
                            bundle);

            // 退出登陆成功
            CpNotifier.notifyLogout(
                    UCGameSDKStatusCode.SUCCESS, "退出登录");
        } else {// 退出登陆失败
            // Any other code leaves the global login state untouched and only reports failure to
            // the game.
            CpNotifier.notifyLogout(UCGameSDKStatusCode.FAIL, "退出登录");
        }

        // Always a wrapped success: the logout outcome reaches the game through CpNotifier, not
        // through this result.
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 退出登录
     */
    private ServiceResult logout(JSONObject paramObj) {
        //游戏方触发退出的逻辑：
        //1. 清空登陆的sid和logged
        GlobalVars.currentSid = "";
        // Only sid and loginSucceeded are cleared. Unlike logoutNotifyCp, ucid, preferences and
        // controller state stay as they are, and the game is not notified.
        GlobalVars.loginSucceeded = false;
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 登录完成通知游戏方
     */
    private ServiceResult loginNotifyCp(JSONObject paramObj) {
        //登录完成后通知游戏侧
        int code = paramObj.optInt("code");
        String msg = paramObj.optString("msg");
        // code comes from optInt with default 0, so a request without code takes the failure
        // branch and reports LOGIN_FAIL.
        if (code == 1) {
            GlobalVars.loginSucceeded = true;
            CpNotifier.notifyResult(UCGameSDKStatusCode.SUCCESS, msg);
        } else {
            GlobalVars.loginSucceeded = false;
            CpNotifier.notifyResult(UCGameSDKStatusCode.LOGIN_FAIL, msg);
        }

        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 退出sdk
     */
    private ServiceResult exitSdk() {
        // jumpToLoginWidget makes the same exit call to close the other widgets.
        SdkContext.getInstance().exit();
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 注册完成变更登陆状态
     */
    private ServiceResult doLoginForRegister(JSONObject paramObj) {
        // Takes nothing from paramObj; finishing the login after registration is left to
        // RegisterController.
        RegisterController.loginAfterRegister();
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 注册方法调用
     */
    private ServiceResult register(JSONObject paramObj) {
        Logger.trace(TAG, "register", "enter", "");
        String nickName = paramObj.optString("nickName");
        String password = paramObj.optString("password");
        String email = paramObj.optString("email");
        String name = paramObj.optString("name");
        String mobile = paramObj.optString("mobile");
        boolean isRandomPassword = paramObj.optBoolean("isRandomPassword");

        RegisterInfo registerInfo = new RegisterInfo();
        registerInfo.setNickName(nickName);
        registerInfo.setEmail(email);
        registerInfo.setMobile(mobile);
        registerInfo.setName(name);
        registerInfo.setPassword(password);
        registerInfo.setRandomPassword(isRandomPassword);

        // The raw registration response is returned as the success body, so a failed registration
        // still comes back through toSuccessResult with its status inside the JSON. Unlike
        // registerForGuestBind, nothing in GlobalVars is set here.
        SdkResponse sdkResponse = RegisterController.register(1, registerInfo);
        Logger.trace(TAG, "register", "cost", "");
        return ServiceResultConverter.toSuccessResult(sdkResponse.toJson());
    }

    /**
     * 正常登陆
     */
    private ServiceResult login(JSONObject paramObj) {
        Logger.trace(TAG, "login", "enter", "");

        ServiceResult serviceResult;

        try {
            String account = paramObj.optString("account");
            String password = paramObj.optString("password");
            int accountType = paramObj.optInt("accountType");
            // The only required field. getBoolean throws JSONException when rememberPassword is
            // missing or not a boolean, which skips the login and lands in the catch below; every
            // other field falls back to an opt default.
            boolean isRememberPwd = paramObj.getBoolean("rememberPassword");
            boolean isAutoLogin = paramObj.optBoolean("isAutoLogin", true);
            int securityType = paramObj.optInt("securityType");
            String verifycode = paramObj.optString("captcha");

            LoginVo loginVo = new LoginVo();
            loginVo.setAccount(account);
            loginVo.setAccountType(accountType);
            loginVo.setPassword(password);
            loginVo.setRememberPwd(isRememberPwd);
            loginVo.setAutoLogin(isAutoLogin);
            loginVo.setSecurityType(securityType);
            loginVo.setCaptcha(verifycode);

            // 记录登录流程标识
            GlobalVars.isLoginInteractionMode = true;

            // core 需要设置对应的状态
            SdkPreference.setAutoLogin(isAutoLogin);

            // Runs after the interaction flag and the auto-login preference are set, so both are
            // already changed even when the login fails.
            SdkResponse sdkResponse = LoginController.login(loginVo);

            // 登录流程结束,菜单显示常规菜单
            SettingsStore.setState("menu", true);
            Logger.trace(TAG, "login", "cost", "");
            serviceResult = ServiceResultConverter.toSuccessResult(sdkResponse.toJson());
        } catch (JSONException e) {
            // Reachable only through the rememberPassword read, so no global flag or preference
            // has been touched yet.
            Logger.log(TAG, "login", "json", "", e, 2, AppConfig.moduleVersion);
            Logger.trace(TAG, "login", "cost", "出现异常");
            serviceResult = ServiceResultConverter.toErrorResult("login", e);
        }
        return serviceResult;
    }

    /**
     * 删除登录历史
     */
    private ServiceResult deleteLoginHistory(JSONObject paramObj) {
        ServiceResult result;
        int accountType = paramObj.optInt("accountType");
        String account = paramObj.optString("account");

        // accountType defaults to 0 through optInt, so a request without it deletes a UC account.
        switch (accountType) {
            case 0: {// UC账号
                UcAccountStore ucAccountStore = AccountStores.ucAccountStore();

                // A new UcAccount carrying only the account name is what gets passed to delete.
                UcAccount ucAccount = new UcAccount();

                ucAccount.setAccount(account);
                ucAccountStore.delete(ucAccount);

                // UC accounts are removed from both the UC store and the history store; the
                // game-account case below clears only its own store.
                AccountStores.historyStore().remove(account);

                result = ServiceResultConverter.toWrapSuccessResult(null);
                break;
            }
            case 1: {// 游戏角色账号
                GameAccountStore gameAccountStore = AccountStores.gameAccountStore();

                GameAccount gameAccount = new GameAccount();
                gameAccount.setAccount(account);
                gameAccountStore.delete(gameAccount);

                result = ServiceResultConverter.toWrapSuccessResult(null);
                break;
            }
            // Any type other than 0 or 1 is rejected without touching a store.
            default: {
                result = ServiceResultConverter.toErrorResult("accountType参数有误");
                break;
            }
        }
        return result;
    }

    /**
     * 获取登录历史
     */
    private ServiceResult getLoginHistorySync(JSONObject paramObj) {
        // accountType:0——uc账号，1——角色账号
        Logger.trace(TAG, "getLoginHistorySync", "enter", "");
        // Defaults to 0, the UC account list. Only local stores are read, so an empty store
        // returns an empty array as success.
        int accountType = paramObj.optInt("accountType", 0);
        JSONArray jsonArray = new JSONArray();

        ServiceResult result;
        switch (accountType) {
            case 0: {
                UcAccountStore ucAccountStore = AccountStores.ucAccountStore();
                // Each record is converted with toJson in store order and appended; the filled
                // array becomes the success body.
                ArrayList<UcAccount> ucAccounts = ucAccountStore.getRecords();

                int count = ucAccounts.size();

                for (int i = 0; i < count; i++) {
                    jsonArray.put(ucAccounts.get(i).toJson());
                }
                Logger.trace(TAG, "getLoginHistorySync", "cost", "获取UC账号历史");
                result = ServiceResultConverter.toWrapSuccessResult(jsonArray);
                break;
            }
            case 1: {
                GameAccountStore gameAccountStore = AccountStores.gameAccountStore();
                ArrayList<GameAccount> gameAccounts = gameAccountStore.getRecords();

                int count = gameAccounts.size();

                for (int i = 0; i < count; i++) {
                    jsonArray.put(gameAccounts.get(i).toJson());
                }
                Logger.trace(TAG, "getLoginHistorySync", "cost", "获取游戏账号历史");
                result = ServiceResultConverter.toWrapSuccessResult(jsonArray);
                break;
            }
            default: {
                Logger.trace(TAG, "getLoginHistorySync", "cost", "accountType参数错误");
                result = ServiceResultConverter.toErrorResult("accountType参数有误");
                break;
            }
        }
        return result;
    }

    /**
     * 获取登录历史（包含游戏角色），同步方式
     */
    private ServiceResult getLoginHistoryWithGameSync(JSONObject paramObj) {
        return getLoginHistorySync(paramObj);
    }

    /**
     * 获取登录历史（包含游戏角色）
     */
    private ServiceResult getLoginHistoryWithGame(JSONObject paramObj) {
        return getLoginHistory(paramObj);
    }

    /**
     * 全局变量，用来防止 即启动sdk时候，在登录界面不会重复加载历史列表
     */
    private static boolean historyLoaded = false;

    /**
     * 获取登录历史
     */
    private ServiceResult getLoginHistory(JSONObject paramObj) {
        Logger.trace(TAG, "getLoginHistory", "enter", "");
        // accountType:0——uc账号，1——角色账号
        int accountType = paramObj
                .optInt("accountType", 0);
        JSONArray jsonArray = new JSONArray();
        ServiceResult result;
        switch (accountType) {
            case 0: {
                UcAccountStore ucAccountStore = AccountStores.ucAccountStore();
                ArrayList<UcAccount> ucAccounts = ucAccountStore.getRecords();

                // 历史为空且尚未加载过时，先加载一次登录历史
                if (ucAccounts.size() == 0 && !historyLoaded) {
                    // historyLoaded takes the return value of the remote sync. A sync that reports
                    // false is retried by the next call that finds the store empty, while a true
                    // result stops further remote fetches because nothing here resets the flag.
                    // The records are read again afterwards to pick up whatever the sync inserted.
                    historyLoaded = LoginController.syncUcidHistoryRemote(ToastUtil.getContext());
                    // 重新从数据库里获取之前插入的数据
                    ucAccounts = ucAccountStore.getRecords();
                }

                int count = ucAccounts.size();
                for (int i = 0; i < count; i++) {
                    jsonArray.put(ucAccounts.get(i).toJson());
                }
                Logger.trace(TAG, "getLoginHistory", "cost", "获取UC账号历史");
                result = ServiceResultConverter.toWrapSuccessResult(jsonArray);
                break;
            }
            // Only the UC case can reach the network; this game-account case behaves the same as
            // in getLoginHistorySync.
            case 1: {
                GameAccountStore gameAccountStore = AccountStores.gameAccountStore();
                ArrayList<GameAccount> gameAccounts = gameAccountStore.getRecords();

                int count = gameAccounts.size();

                for (int i = 0; i < count; i++) {
                    jsonArray.put(gameAccounts.get(i).toJson());
                }
                Logger.trace(TAG, "getLoginHistory", "cost", "获取游戏账号历史");
                result = ServiceResultConverter.toWrapSuccessResult(jsonArray);
                break;
            }
            default: {
                Logger.trace(TAG, "getLoginHistory", "cost", "accountType参数错误");
                result = ServiceResultConverter.toErrorResult("accountType参数有误");
                break;
            }
        }
        return result;
    }

    /**
     * 获取登录初始化配置信息
     */
    private ServiceResult getLoginConfig() {
        JSONObject cfgObj = new JSONObject();
        try {
            cfgObj.put("lastAccountType", SdkPreference.getUserAccountType());
            // Game-account login is offered only when a title is configured: an empty
            // gameAccountTitle gives allowGameLogin false, and any other text gives true and is
            // sent as the label.
            cfgObj.put("allowGameLogin", !GlobalVars.gameAccountTitle.equals(""));
            cfgObj.put("gameAccountTitle", GlobalVars.gameAccountTitle);
            cfgObj.put("isAutoLogin", SdkPreference.isAutoLogin());
        } catch (JSONException e) {
            Logger.log(TAG, "getLoginConfig", "json", "", e, 2, AppConfig.moduleVersion);
            return ServiceResultConverter.toErrorResult("getLoginConfig", e);
        }
        return ServiceResultConverter.toWrapSuccessResult(cfgObj);
    }

    /**
     * H5 生成的页面点击公告,跳转至 登录
     */
    private ServiceResult jumpToLoginWidget(JSONObject paramObj) {
        ServiceResult serviceResult;
        // Flushes pending log entries, then logs the raw parameters here, because execute skips
        // its result logging for this action.
        Logger.flush();
        Logger.log(TAG, JUMP_TO_LOGIN_WIDGET,
                "H5页面跳转登录控件，接口传入的 paramObj 参数 = " + paramObj.toString());
        String uiBusiness = paramObj.optString("uiBusiness");
        JSONObject data = paramObj.optJSONObject("data");

        // Only uiBusiness "loginWidget" is handled. Anything else, including a missing value,
        // returns an error without closing the context.
        if ("loginWidget".equals(uiBusiness)) {
            // With a ucid in data, the login layout is prefilled with it as the account, the
            // password is cleared and security is turned off. Without one, only a warning is
            // logged and the layout is left as it is.
            if (data != null && data.has("ucid")) {
                String ucid = data.optString("ucid");
                final LoginLayoutCtrl loginLayout = LayoutManager.getLoginLayout(SdkContext.getInstance().getContext());
                loginLayout.setSecurityEnabled(false);
                loginLayout.setAccount(ucid);
                loginLayout.setAccountPassword("");
            } else {
                Logger.warn(TAG, JUMP_TO_LOGIN_WIDGET,
                        "H5没有传入ucid！");
            }

            // 关闭其他控件
            SdkContext.getInstance().exit();
            // The context exit above runs whether or not a ucid was supplied.
            serviceResult = ServiceResultConverter.toWrapSuccessResult(null);
        } else {
            serviceResult = ServiceResultConverter.toErrorResult("错误的 uiBusiness.");
        }

        return serviceResult;
    }

}
