/*
 * Answers named actions sent from pages in the SDK web view, each with a ServiceResult. execute
 * matches the action string against fixed names and passes the JSON arguments to one private
 * handler; an unknown name gets an action-not-found result. Most handlers read global SDK state
 * (GlobalVars, AppConfig, SdkPreference, ClientConfig) into a JSON object and wrap it. Others
 * change shared state: the static pageParamsMap lets one page leave values for a later page, and
 * the navigation handlers flush the log before handing control to LoginGuard. isSynch reports sign
 * and verifySign as asynchronous and every other action as synchronous.
 */
package cn.uc.gamesdk.service;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.ClipboardManager;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.ClientConfig;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.common.UIConfig;
import cn.uc.gamesdk.core.control.SignController;
import cn.uc.gamesdk.core.consts.UCUIStyle;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.http.ClientInfo;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.download2.NetworkUtil;
import cn.uc.gamesdk.core.util.DeviceInfo;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StorageUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.SdkWebView;
import cn.uc.gamesdk.core.ui.LoadingDialog;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.global.GlobalVars;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK主框架服务
 */
public class CommonService extends Service {
    /**
     * Passed as the tag to Logger and to the action-not-found result.
     */
    private static final String LOG_TAG = "CommonService";
    /**
     * Action names sent by the page; execute compares them with String.equals, so a request must
     * match a constant character for character, case included.
     */
    private final static String ACTION_GET_SDK_INFO = "getSdkInfo";
    private final static String ACTION_GET_GAME_INFO = "getGameInfo";
    private final static String ACTION_GET_CURR_USER = "getCurrUser";
    private final static String ACTION_GET_PHONE_INFO = "getPhoneInfo";
    private final static String ACTION_GET_NETWORK_INFO = "getNetworkInfo";
    private final static String ACTION_SET_PAGE_PARAMS = "setPageParams";
    private final static String ACTION_GET_PAGE_PARAMS = "getPageParams";
    private final static String ACTION_CLEAR_PAGE_PARAMS = "clearPageParams";
    private final static String ACTION_TOAST = "toast";
    private final static String ACTION_SHOW_LOADING_INDICATOR = "showloadingIndicator";
    private final static String ACTION_HIDE_LOADING_INDICATOR = "hideLoadingIndicator";
    private final static String ACTION_STAT = "stat";
    private static final String ACTION_SIGN = "sign";
    private static final String ACTION_VERIFY_SIGN = "verifySign";
    private static final String ACTION_SET_NATIVE_UI_STYLE = "setNativeUIStyle";
    private static final String ACTION_GET_NATIVE_SOURCE_PAGE_INFO = "getNativeSourcePageInfo";
    private static final String ACTION_JUMP_TO_NATIVE_PAGE = "jumpToNativePage";
    private static final String ACTION_JUMP_TO_SDK_PAGE = "jumpToSdkPage";
    private static final String ACTION_SET_WEB_VIEW = "setWebView";
    private static final String ACTION_GET_CLIENT_CONFIG = "getClientConfig";
    private static final String ACTION_GET_FEATURE_SWITCH = "getFeatureSwitch";

    /**
     * Same navigation as jumpToSdkPage, but it also carries a hash and a query string built from
     * the getParams array.
     */
    private static final String ACTION_JUMP_TO_SDK_PAGE_WITH_HASH_AND_PARAMS = "jumpToSdkPageWithHashAndParams";
    private static final String ACTION_IS_GUEST = "isGuest";
    private static final String ACTION_SET_CLIP_TEXT = "setClipText";
    private static final String ACTION_GET_APP_INSTALL_STATE = "getAppInstallState";

    //用于页面间传递参数
    public static HashMap<String, Object> pageParamsMap = new HashMap<String, Object>();
    /**
     * Nothing in this class assigns this field; getNativeSourcePageInfo returns whatever it holds,
     * which starts as null. It is static, so every instance shares the value.
     */
    public static JSONObject currentNativeSourcePageInfo = null;

    /**
     * The ctx and webView fields used by the handlers are not declared here, so they come from the
     * Service base class.
     */
    public CommonService() {

    }

    /**
     * Tests the action names one at a time and runs the first match, so at most one handler runs
     * per call. A null action matches nothing, because constant.equals(null) is false.
     * setPageParams, getPageParams, stat, toast, sign, verifySign, jumpTo* and setWebView call
     * methods on json without a null check, so they need a non-null json. getAppInstallState and
     * setClipText check for null themselves.
     */
    @Override
    public ServiceResult execute(String action, JSONObject json, String callbackId) {
        if (ACTION_GET_SDK_INFO.equals(action)) {
            return getSdkInfo();
        } else if (ACTION_GET_GAME_INFO.equals(action)) {
            return getGameInfo();
        } else if (ACTION_GET_CURR_USER.equals(action)) {
            return getCurrUser();
        } else if (ACTION_GET_NETWORK_INFO.equals(action)) {
            return getNetworkInfo();
        } else if (ACTION_GET_FEATURE_SWITCH.equals(action)) {
            return getFeatureSwitch();
        } else if (ACTION_SET_PAGE_PARAMS.equals(action)) {
            return setPageParams(json);
        } else if (ACTION_GET_PAGE_PARAMS.equals(action)) {
            return getPageParams(json);
        } else if (ACTION_CLEAR_PAGE_PARAMS.equals(action)) {
            return clearPageParams();
        } else if (ACTION_STAT.equals(action)) {
            return stat(json);
        } else if (ACTION_TOAST.equals(action)) {
            return toast(json);
        } else if (ACTION_GET_PHONE_INFO.equals(action)) {
            return getPhoneInfo();
        } else if (ACTION_SIGN.equals(action)) {
            return this.sign(json);
        } else if (ACTION_VERIFY_SIGN.equals(action)) {
            return this.verifySign(json);
        } else if (ACTION_GET_NATIVE_SOURCE_PAGE_INFO.equals(action)) {
            return this.getNativeSourcePageInfo();
        } else if (ACTION_SET_NATIVE_UI_STYLE.equals(action)) {
            return this.setNativeUIStyle(json);
        } else if (ACTION_JUMP_TO_NATIVE_PAGE.equals(action)) {
            return this.jumpToNativePage(json);
        } else if (ACTION_JUMP_TO_SDK_PAGE.equals(action)) {
            return this.jumpToSdkPage(json);
        } else if (ACTION_SET_WEB_VIEW.equals(action)) {
            return this.setWebView(json);
        } else if (ACTION_GET_CLIENT_CONFIG.equals(action)) {
            return this.getClientConfig();
        } else if (ACTION_JUMP_TO_SDK_PAGE_WITH_HASH_AND_PARAMS.equals(action)) {
            return this.jumpToSdkPageWithHashAndGetParams(json);
        } else if (ACTION_IS_GUEST.equals(action)) {
            return this.isGuest(json);
        } else if (ACTION_SHOW_LOADING_INDICATOR.equals(action)) {
            return this.showLoadingIndicator();
        } else if (ACTION_HIDE_LOADING_INDICATOR.equals(action)) {
            return this.hideLoadingIndicator();
        } else if (ACTION_SET_CLIP_TEXT.equals(action)) {
            return this.setClipText(json);
        } else if (ACTION_GET_APP_INSTALL_STATE.equals(action)) {
            return this.getAppInstallState(json);
        } else {
            // Any name not listed above, including null, ends here instead of throwing.
            return ServiceResultConverter.toActionNotFoundResult(LOG_TAG, action);
        }
    }

    /**
     * Tells the bridge how to run each action. Only sign and verifySign return false; every other
     * name, unknown ones included, returns true.
     */
    @Override
    public boolean isSynch(String action) {
        //sign 和 verifySign 异步调用
        if (ACTION_SIGN.equals(action) || ACTION_VERIFY_SIGN.equals(action)) {
            return false;
        }
        return true;
    }

    // 是否有权限
    public ServiceResult hasPermission(JSONObject json) {
        // Reads the permission name, checks it through StorageUtil and answers with a boolean
        // wrapped in JSON.
        ServiceResult result = null;
        // optString returns "" when the key is absent, so the isEmpty test below catches both a
        // missing field and an empty one.
        String permission = json.optString("permission");

        if (StringUtils.isEmpty(permission)) {
            Logger.log(LOG_TAG, "hasPermission", "json", "H5\u4f20\u5165\u6570\u636e\u4e0d\u7b26\u5408\u89c4\u5b9a\u8981\u6c42", null,
                    3, AppConfig.moduleVersion);
            result = ServiceResultConverter.toErrorResult("input data Error");
        } else {
            // The page must read the result under the key exactly as spelled below.
            boolean granted = StorageUtil.hasPermission(ctx.getContext(), permission);
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("hasPermisson", granted);
            } catch (JSONException e) {
                Logger.log(LOG_TAG, "hasPermission", "json", "\u6784\u5efaH5\u54cd\u5e94\u4fe1\u606f\u5f02\u5e38", e, 2,
                        AppConfig.moduleVersion);
                // This error message is returned when building the JSON fails, even though the
                // lookup itself succeeded.
                return ServiceResultConverter.toErrorResult("get isExit error");
            }
            result = ServiceResultConverter.toWrapSuccessResult(jsonData);
        }
        return result;
    }

    //===============================================================以下为JS调用JAVA接口===============================================


    private ServiceResult getClientConfig() {
        // Hands the ClientConfig.get() object straight to the wrapper, with no copy or filtering.
        return ServiceResultConverter.toWrapSuccessResult(ClientConfig.get());
    }

    private ServiceResult getSdkInfo() {
        JSONObject json = new JSONObject();

        try {
            // The login-widget flag wins over UIConfig.style. Otherwise the style is compared by
            // enum ordinal, and any style other than SIMPLE reports "standard".
            if (GlobalVars.isUsingLoginWidget) {
                json.put("uiStyle", "loginwidget");
            } else if (UIConfig.style.ordinal() == UCUIStyle.SIMPLE
                    .ordinal()) {
                json.put("uiStyle", "simple");
            } else {
                json.put("uiStyle", "standard");
            }

            // Short keys for version, OS, source, extra info and si. ClientInfo.getExtraInfo is
            // called with false.
            json.put("ve", AppConfig.version);
            json.put("os", "android");
            json.put("fr", AppConfig.from);
            json.put("ex", ClientInfo.getExtraInfo(false));
            json.put("si", SdkPreference.getSi());
            // Build.VERSION.SDK is the string form of the API level, not the int SDK_INT.
            json.put("androidSdkVer", android.os.Build.VERSION.SDK);
            json.put("model", android.os.Build.MODEL);
            json.put("res-x", ScreenUtil.getScreenWidth());
            // Screen size is sent under two key pairs with the same values. On a 1080x1920 screen,
            // res-x and resX are both 1080, and res-y and resY are both 1920.
            json.put("res-y", ScreenUtil.getScreenHeight());
            /** resX, resY 字段代表屏幕宽高 */
            json.put("resX", ScreenUtil.getScreenWidth());
            json.put("resY", ScreenUtil.getScreenHeight());

        } catch (Exception e) {
            // Catches Exception, not just JSONException, so a runtime failure in any of the
            // getters above also becomes an error result.
            return ServiceResultConverter.toErrorResult(ACTION_GET_SDK_INFO, e);
        }

        return ServiceResultConverter.toWrapSuccessResult(json);
    }

    //获取游戏参数信息
    private ServiceResult getGameInfo() {
        JSONObject json = new JSONObject();

        try {
            // gameParam must be set before this action runs. A NullPointerException here is not a
            // JSONException and would escape this catch.
            json.put("gameId", GlobalVars.gameParam.getGameId());
            json.put("cpId", GlobalVars.gameParam.getCpId());
            json.put("serverId", GlobalVars.gameParam.getServerId());
            json.put("serverName", GlobalVars.gameParam.getServerName());
            json.put("channelId", GlobalVars.packChannelId);//渠道号
            json.put("gameAccountTitle", GlobalVars.gameAccountTitle);
        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResult(ACTION_GET_GAME_INFO, e);
        }

        return ServiceResultConverter.toWrapSuccessResult(json);
    }

    //获取当前用户信息
    private ServiceResult getCurrUser() {
        JSONObject json = new JSONObject();

        try {
            // With org.json, put(key, null) removes the key instead of storing null, so any global
            // that is still null is left out of the reply.
            json.put("sid", GlobalVars.currentSid);
            json.put("ucid", GlobalVars.ucid);
            json.put("account", GlobalVars.ucAccount);
            json.put("gameName", GlobalVars.gameName); // 当前游戏名称
            json.put("isDebug", GlobalVars.debugMode);
            json.put("nickname", GlobalVars.nickname);

            json.put("isRandomPassword", GlobalVars.isRandomPassword);
            json.put("randomPassword", GlobalVars.randomPassword);
            // curLoginVo can be null before login; accountType is then sent as an empty string, so
            // the key is always present.
            json.put("accountType", GlobalVars.curLoginVo == null ? "" : GlobalVars.curLoginVo.getAccountType());
        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResult(ACTION_GET_CURR_USER, e);
        }

        return ServiceResultConverter.toWrapSuccessResult(json);
    }

    private ServiceResult getAppInstallState(JSONObject json) {
        ServiceResult result = null;
        JSONObject resultJson = new JSONObject();
        String packageName = null;
        // Requires a JSON object with a packageName field; otherwise it answers with a "params
        // error" result.
        if (null != json && json.has("packageName")) {
            try {
                packageName = json.getString("packageName");
                boolean installed = false;
                try {
                    // getApplicationInfo with flags 0 throws NameNotFoundException when the
                    // package is not installed. That exception is caught below and means "not
                    // installed".
                    ApplicationInfo info = GlobalVars.context.getPackageManager().getApplicationInfo(packageName, 0);
                    if (info != null) {
                        installed = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    installed = false;
                }
                resultJson.put("isInstalled", installed);
                result = ServiceResultConverter.toWrapSuccessResult(resultJson);
            } catch (JSONException e) {
                // Only a JSONException from reading the name or building the reply ends here. A
                // missing package is not an error.
                result = ServiceResultConverter.toErrorResult(ACTION_GET_APP_INSTALL_STATE, e);
            }
        } else {
            result = ServiceResultConverter.toErrorResult("params error");
        }

        return result;
    }

    private ServiceResult getFeatureSwitch() {
        JSONObject json = new JSONObject();

        try {
            // getFeatureSwitch() is called twice on gameParam, so gameParam and its switch object
            // must both be non-null.
            json.put("enablePayHistory", GlobalVars.gameParam.getFeatureSwitch().isEnablePayHistory());
            json.put("enableUserChange", GlobalVars.gameParam.getFeatureSwitch().isEnableUserChange());
            // The auto-login state comes from SdkPreference, not from gameParam.
            json.put("isAutoLogin", SdkPreference.isAutoLoginState());
        } catch (JSONException e) {
            e.printStackTrace();
            return ServiceResultConverter.toErrorResult(ACTION_GET_FEATURE_SWITCH, e);
        }
        return ServiceResultConverter.toWrapSuccessResult(json);
    }

    //获取当前网络信息
    private ServiceResult getNetworkInfo() {
        JSONObject json = new JSONObject();

        try {
            // The APN type comes from NetworkUtil, using the context held by the bridge's ctx.
            json.put("apnType", NetworkUtil.getApnType(ctx.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
            return ServiceResultConverter.toErrorResult(ACTION_GET_NETWORK_INFO, e);
        }

        return ServiceResultConverter.toWrapSuccessResult(json);
    }

    //获取当前手机信息
    private ServiceResult getPhoneInfo() {
        JSONObject json = new JSONObject();

        // The three device values are read through ToastUtil's context before the JSON is built. A
        // null value drops its key from the reply.
        String mobileNumber = DeviceInfo.getPhoneNumber(ToastUtil.getContext());
        String imsi = DeviceInfo.getImsi(ToastUtil.getContext());
        String imei = DeviceInfo.getImei(ToastUtil.getContext());

        try {
            json.put("mobileNumber", mobileNumber);
            json.put("imei", imei);
            json.put("imsi", imsi);
        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResult(ACTION_GET_PHONE_INFO, e);
        }

        return ServiceResultConverter.toWrapSuccessResult(json);

    }

    //设置页面传参
    private ServiceResult setPageParams(JSONObject json) {
        // optString with a null fallback gives null only when the key is missing. An empty string
        // is accepted as a key. The value may be absent, and then null is stored.
        String key = json.optString("key", null);
        Object value = json.opt("value");

        if (key == null) {
            return ServiceResultConverter.toErrorResult("key\u503c\u4e0d\u80fd\u4e3a\u7a7a");
        }

        // Overwrites any earlier value for the same key. Entries stay in the static map until
        // clearPageParams runs, so they outlive the page that set them.
        pageParamsMap.put(key, value);

        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    //读取页面传参
    private ServiceResult getPageParams(JSONObject json) {
        // Also rejects a missing key. An unknown key and a key stored with a null value both
        // return a null value.
        String key = json.optString("key", null);

        if (key == null) {
            return ServiceResultConverter.toErrorResult("key\u503c\u4e0d\u80fd\u4e3a\u7a7a");
        }

        Object value = pageParamsMap.get(key);

        return ServiceResultConverter.toWrapSuccessResult(value);
    }

    //清除页面传参
    private ServiceResult clearPageParams() {
        // Removes every entry, whichever page stored it.
        pageParamsMap.clear();

        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    //JS日志统计
    private ServiceResult stat(JSONObject json) {
        // Maps page field names onto Logger.logEvent: business becomes the module, content the
        // message, and instant (false by default) whether the event is sent right away.
        String module = json.optString("business", null);
        String step = json.optString("step", null);
        String msg = json.optString("content", null);
        boolean immediate = json.optBoolean("instant", false);

        // content may be missing; only business and step are required.
        if (module == null || step == null) {
            return ServiceResultConverter.toErrorResult("business step \u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
        }

        Logger.logEvent(module, step, msg, immediate);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    //SDK显示Toast
    private ServiceResult toast(JSONObject json) {
        // optString gives "" for a missing msg, so the toast is still shown, with empty text.
        String msg = json.optString("msg");
        ToastUtil.show(msg);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    //SDK显示自定义loading
    private ServiceResult showLoadingIndicator() {
        Logger.debug("CommonService", "showLoadingIndicator", "H5  call showLoadingIndicator");
        // The dialog is shown on GlobalVars.context, not on the bridge's ctx.
        LoadingDialog.show(GlobalVars.context);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    //SDK关闭自定义loading
    private ServiceResult hideLoadingIndicator() {
        Logger.debug("CommonService", "hideLoadingIndicator", "H5  call hideLoadingIndicator");
        // Hides the dialog and then releases it, in that order, so the next show starts from a
        // fresh state.
        LoadingDialog.hide(GlobalVars.context);
        LoadingDialog.release();
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    //JS签名
    private ServiceResult sign(JSONObject json) {
        // Missing fields become null and are passed to SignController as they are. Only business
        // gets a fallback.
        String data = json.optString("data", null);
        String mode = json.optString("mode", null);
        String ver = json.optString("ver", null);
        String business = json.optString("business", null);

        // business 为空时使用当前域名
        if (StringUtils.isEmpty(business)) {
            // With no business given, the page's current domain takes its place. A page on a given
            // domain therefore signs under that domain unless it names a business.
            business = ctx.getCurrentDomain();
        }

        // The controller's result is turned to JSON and sent with toSuccessResult, not the
        // toWrapSuccessResult used by the other handlers. This action runs asynchronously per
        // isSynch.
        return ServiceResultConverter.toSuccessResult(SignController.sign(data, business, ver, mode).toJson());
    }

    //JS校验消息摘要
    private ServiceResult verifySign(JSONObject json) {
        String data = json.optString("data", null);
        String mode = json.optString("mode", null);
        String ver = json.optString("ver", null);
        String sign = json.optString("sign", null);

        // Unlike sign, any business field in the request is ignored; verification always uses the
        // current domain.
        String business = ctx.getCurrentDomain();
        Logger.debug(LOG_TAG, "verifySign", "");
        return ServiceResultConverter.toSuccessResult(SignController.verify(data, sign, mode, business, ver).toJson());
    }

    //获取保存的原生页面信息
    private ServiceResult getNativeSourcePageInfo() {
        return ServiceResultConverter.toWrapSuccessResult(currentNativeSourcePageInfo);
    }

    // 设置UI样式
    private ServiceResult setNativeUIStyle(JSONObject json) {
        ((SdkWebView) ctx).setUIConfig(json);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    // 跳转到原生页面
    private ServiceResult jumpToNativePage(JSONObject json) {
        // Flushes the logger before leaving the page, so events logged so far are written before
        // navigation.
        Logger.flush();
        // The pageId field is passed on as the login type. optInt gives 0 when it is missing or
        // not a number.
        int loginType = json.optInt("pageId");
        LoginGuard.jumpToNativePage(loginType);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    //SDK跳转到指定的UI业务
    private ServiceResult jumpToSdkPage(JSONObject json) {
        Logger.flush();
        String uiBusiness = json.optString("uiBusiness", null);
        // Asks LoginGuard for the page with an empty hash and empty query. uiBusiness fills both
        // the first and last arguments and may be null.
        LoginGuard.request(uiBusiness, "", "", uiBusiness);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult setWebView(JSONObject json) {
        // Only the ua field is handled. Without it the call changes nothing and still reports
        // success.
        if (json.has("ua")) {
            String ua = json.optString("ua");
            webView.getSettings().setUserAgentString(ua);
            Logger.debug("CommonService", "setWebView", "ua = " + ua);
        }
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    //SDK跳转到指定的UI业务， 带hash， 和参
    private ServiceResult jumpToSdkPageWithHashAndGetParams(JSONObject json) {
        Logger.flush();
        String uiBusiness = json.optString("uiBusiness", null);
        String hash = json.optString("hash", null);
        String params = "";
        // Builds key=value pairs joined by &. For [{key:"a",value:"x y"},{key:"b",value:"1"}] the
        // loop gives "a=x+y&b=1&", and the trimming below leaves "a=x+y&b=1".
        JSONArray getParams = json.optJSONArray("getParams");
        if (getParams != null) {
            for (int i = 0; i < getParams.length(); i++) {
                try {
                    JSONObject object = getParams.getJSONObject(i);
                    // Entries missing key or value are skipped. Keys are not URL-encoded; values
                    // are encoded with the single-argument URLEncoder.encode, which uses the
                    // platform default charset.
                    if (object.has("key") && object.has("value")) {
                        params += object.getString("key") + "=" + URLEncoder.encode(object.getString("value")) + "&";
                    }
                } catch (JSONException e) {
                    // A non-object element throws JSONException. It is printed and skipped, and
                    // the loop moves on to the rest.
                    e.printStackTrace();
                }
            }
            // Drops the trailing & left by the last pair. An empty or all-skipped array gives "".
            if (params.length() > 0) {
                params = params.substring(0, params.length() - 1);
            }
        }
        // hash is null when the field is missing. params is "" when getParams is absent.
        LoginGuard.request(uiBusiness, hash, params, uiBusiness);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult isGuest(JSONObject json) {
        JSONObject result = new JSONObject();
        try {
            // The argument json is not used; the reply comes from GlobalVars.isGuest alone.
            result.put("isGuest", GlobalVars.isGuest);
        } catch (Exception e) {
            e.printStackTrace();
            return ServiceResultConverter.toErrorResult(ACTION_IS_GUEST, e);
        }
        return ServiceResultConverter.toWrapSuccessResult(result);
    }

    /**
     * The lint suppression covers the ClipData calls, which are reached only on Honeycomb (API 11)
     * or newer.
     */
    @SuppressLint("NewApi")
    private ServiceResult setClipText(JSONObject json) {
        ServiceResult result = null;
        String content;

        // A missing content field is an error, while an empty string is copied as it is.
        if (null == json || !json.has("content")) {
            return ServiceResultConverter.toErrorResult("param error");
        }

        try {
            content = json.getString("content");
            // Before API 11, only the older android.text.ClipboardManager with setText exists.
            // From API 11 on, the text goes in as a plain-text ClipData under a fixed label.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) GlobalVars.context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(content);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) GlobalVars.context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("ucgamesdk", content);
                clipboard.setPrimaryClip(clipData);
            }
            result = ServiceResultConverter.toWrapSuccessResult(null);
        } catch (JSONException e) {
            // Reached when getString fails, for example when content is JSON null.
            result = ServiceResultConverter.toErrorResult("param error", e);
        }
        return result;
    }
}
