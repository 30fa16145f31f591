/*
 * Process-wide static state shared across SDK modules: the app context, a main-thread Handler,
 * init and login flags, the current account and session, game and payment parameters, and limits
 * sent by the server. Code reads and writes the fields directly. save and restore carry a subset
 * of them through a Bundle, so login state survives when the system recreates the UI. Fields they
 * do not list start from their defaults in a new process.
 */
package cn.uc.gamesdk.global;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 全局状态
 */
public class GlobalVars {
    public static Context context;
    /**
     * Bound to the main Looper, so posted work runs on the UI thread whichever thread posts it.
     */
    public static Handler globalHandler = new Handler(Looper.getMainLooper());
    public static UniversalCallback<LibCallBackType> libListener;

    public static boolean debugMode = false;
    public static GameParamInfo gameParam;
    public static PaymentInfo paymentInfo;
    public static String packChannelId = "";
    public static String apiParams_RexConfigOption = "";

    public static boolean initSucceeded = false;
    public static boolean loginSucceeded = false;
    public static boolean isInLogining = false;
    public static boolean isLoginInteractionMode = false;
    public static boolean isUsingLoginWidget = false;
    public static boolean isJumpToH5FromWidget = false;
    public static boolean isAlphaOrNotOpen = false;
    public static boolean isSdkShowing = false;
    public static boolean isPrompting = false;
    public static boolean isFromFloatMenu = false;
    public static boolean bindResult = false;

    /**
     * Not part of save and restore, so it lives only as long as the process.
     */
    public static LoginVo curLoginVo;
    public static int ucid = 0;
    public static String currentSid = "";
    public static String ucAccount = "";
    public static String nickname = "";
    public static String gameName = "";
    public static String defaultUcid = "";
    public static String gameAccountTitle = "";
    public static boolean isGuest = false;
    public static boolean isRandomPassword = false;
    public static String randomPassword = "";
    public static boolean isNeedToCheckLoginStateInvalid = false;
    public static String checkLoginStateInvalidAccount = "";

    /** 流控：时间段（秒）内最多调用次数 */
    public static int apiLimitPeriod = 60;
    /**
     * With the defaults, at most 60 calls are allowed in any 60-second period.
     */
    public static int apiLimitCount = 60;
    /** tips：进入游戏后首次显示、轮询、两条间隔（秒） */
    public static int firstTipsDispalyDelay = 60;
    /**
     * Defaults: the first tip shows 60 s after entering the game, polling runs every 300 s, and
     * two tips are 30 s apart.
     */
    public static int getTipsInfoDelay = 300;
    public static int tipsShowInterval = 30;
    /** 不上传日志的业务 */
    public static List<String> unUploadBizs = new ArrayList<>();

    /** 界面被系统回收前保存登录状态 */
    public static void save(Bundle out) {
        out.putBoolean("initSucceeded", initSucceeded);
        out.putBoolean("loginSucceeded", loginSucceeded);
        out.putBoolean("isGuest", isGuest);
        out.putInt("ucid", ucid);
        out.putString("currentSid", currentSid);
        out.putString("ucAccount", ucAccount);
        out.putString("nickname", nickname);
        out.putString("gameName", gameName);
        out.putString("packChannelId", packChannelId);
        // Both objects are written even when null, so restore always finds these keys in a Bundle
        // that save filled.
        out.putSerializable("gameParam", gameParam);
        out.putSerializable("paymentInfo", paymentInfo);
    }

    public static void restore(Bundle in) {
        if (in == null) {
            return;
        }
        // Each getter falls back to the field's current value, so a key missing from the Bundle
        // leaves the field unchanged.
        initSucceeded = in.getBoolean("initSucceeded", initSucceeded);
        loginSucceeded = in.getBoolean("loginSucceeded", loginSucceeded);
        isGuest = in.getBoolean("isGuest", isGuest);
        ucid = in.getInt("ucid", ucid);
        currentSid = in.getString("currentSid", currentSid);
        ucAccount = in.getString("ucAccount", ucAccount);
        nickname = in.getString("nickname", nickname);
        gameName = in.getString("gameName", gameName);
        packChannelId = in.getString("packChannelId", packChannelId);
        // Because save always writes these keys, a null saved value comes back as null here too.
        if (in.containsKey("gameParam")) {
            gameParam = (GameParamInfo) in.getSerializable("gameParam");
        }
        if (in.containsKey("paymentInfo")) {
            paymentInfo = (PaymentInfo) in.getSerializable("paymentInfo");
        }
    }
}
