/*
 * Persists SDK settings and the last user's login state across launches in the preferences file
 * opened by PrefsUtil, using GlobalVars.context. Each getter reads straight from preferences and
 * each setter commits at once, so nothing is cached in memory. String getters return an empty
 * string for a missing key; the only exception is the cmcc login info, which returns null. The
 * keys listed in USER_KEYS make up the user login data that clearUserInfo removes in one commit.
 * Channel, config md5, si and the other device settings survive that call.
 */
package cn.uc.gamesdk.core.channel;

import android.content.SharedPreferences;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * SDK 首选项：渠道、配置文件md5、si、资源配置、登录状态和上次登录的账号等需要跨启动保存的值
 */
public class SdkPreference {
	/**
	 * These strings are the stored key names, so renaming one orphans the value that existing
	 * installs saved under the old name.
	 */
	private static final String KEY_CHANNEL_ID = "channelId";
	private static final String KEY_PACK_FILE_MD5 = "packFileMd5";
	private static final String KEY_SYSTEM_CONFIG_FILE_MD5 = "systemConfigFileMd5";
	private static final String KEY_SI = "si";
	private static final String KEY_REX_CONFIG_OPTION = "rexConfigOption";
	private static final String KEY_VERIFY_CODE = "verifyCode";
	private static final String KEY_WEB_CACHE_POLICY = "webCachePolicy";
	private static final String KEY_RESET_UI = "resetUi";
	private static final String KEY_HEARTBEAT_INTERVAL = "heartbeatInterval";
	/** 以下为用户登录数据，clearUserInfo 时清除 */
	private static final String KEY_CMCC_LOGIN_INFO = "cmccLoginInfo";
	private static final String KEY_FORCE_SHOW_LOGIN = "forceShowLogin";
	private static final String KEY_LOGGED_OUT = "loggedOut";
	private static final String KEY_AUTO_LOGIN = "autoLogin";
	private static final String KEY_RANDOM_COUNT = "randomCount";
	private static final String KEY_USER_ACCOUNT_TYPE = "userAccountType";
	private static final String KEY_LAST_ACCOUNT = "lastAccount";
	private static final String KEY_LAST_LOGIN_UC_ACCOUNT = "lastLoginUcAccount";
	private static final String KEY_QQ_ACCESS_TOKEN = "qqAccessToken";
	private static final String KEY_QQ_LOGIN_TICKET = "qqLoginTicket";
	private static final String KEY_QQ_LOGIN_NICKNAME = "qqLoginNickName";
	/**
	 * Must list every user-data key: a key left out here is not removed by clearUserInfo and
	 * survives a device-check reset.
	 */
	private static final String[] USER_KEYS = { KEY_CMCC_LOGIN_INFO, KEY_FORCE_SHOW_LOGIN,
			KEY_LOGGED_OUT, KEY_AUTO_LOGIN, KEY_RANDOM_COUNT, KEY_USER_ACCOUNT_TYPE, KEY_LAST_ACCOUNT,
			KEY_LAST_LOGIN_UC_ACCOUNT, KEY_QQ_ACCESS_TOKEN, KEY_QQ_LOGIN_TICKET, KEY_QQ_LOGIN_NICKNAME };

	/**
	 * Every accessor passes through here, so GlobalVars.context must already be set before any of
	 * them is called.
	 */
	private static SharedPreferences prefs() {
		return PrefsUtil.prefs(GlobalVars.context);
	}

	private static String getString(String key) {
		// A missing key reads as an empty string, so callers test the length rather than null (see
		// hasSi).
		return prefs().getString(key, "");
	}

	private static void putString(String key, String value) {
		// Each put opens its own editor and commits synchronously, so consecutive setters are
		// separate disk writes and not one atomic change.
		prefs().edit().putString(key, value).commit();
	}

	private static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	private static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static String getChannelId() {
		return getString(KEY_CHANNEL_ID);
	}

	public static void setChannelId(String channelId) {
		putString(KEY_CHANNEL_ID, channelId);
	}

	public static String getPackFileMd5() {
		return getString(KEY_PACK_FILE_MD5);
	}

	public static void setPackFileMd5(String md5) {
		putString(KEY_PACK_FILE_MD5, md5);
	}

	public static String getSystemConfigFileMd5() {
		return getString(KEY_SYSTEM_CONFIG_FILE_MD5);
	}

	public static void setSystemConfigFileMd5(String md5) {
		putString(KEY_SYSTEM_CONFIG_FILE_MD5, md5);
	}

	public static String getSi() {
		return getString(KEY_SI);
	}

	public static void setSi(String si) {
		putString(KEY_SI, si);
	}

	public static boolean hasSi() {
		// True only when a non-empty si is stored; an unset key reads as empty and gives false.
		return getSi().length() > 0;
	}

	public static String getRexConfigOption() {
		return getString(KEY_REX_CONFIG_OPTION);
	}

	public static void setRexConfigOption(String option) {
		putString(KEY_REX_CONFIG_OPTION, option);
	}

	public static String getVerifyCode() {
		return getString(KEY_VERIFY_CODE);
	}

	public static void setVerifyCode(String verifyCode) {
		putString(KEY_VERIFY_CODE, verifyCode);
	}

	/**
	 * WebView 缓存策略（system.config 的 appCache），2 为启用应用缓存
	 */
	public static int getWebCachePolicy() {
		// Reads 0 when the policy was never set.
		return prefs().getInt(KEY_WEB_CACHE_POLICY, 0);
	}

	public static void setWebCachePolicy(int policy) {
		putInt(KEY_WEB_CACHE_POLICY, policy);
	}

	public static void setResetUi(int resetUi) {
		putInt(KEY_RESET_UI, resetUi);
	}

	/**
	 * 心跳间隔（秒），默认60
	 */
	public static int getHeartbeatInterval() {
		return prefs().getInt(KEY_HEARTBEAT_INTERVAL, 60);
	}

	/**
	 * 移动认证登录信息（json），没有时为null
	 */
	public static String getCmccLoginInfo() {
		return prefs().getString(KEY_CMCC_LOGIN_INFO, null);
	}

	public static void saveCmccLoginInfo(String info) {
		putString(KEY_CMCC_LOGIN_INFO, info);
	}

	/**
	 * 是否强制显示登录界面；读出后即清除，只对下一次登录有效
	 */
	public static boolean isForceShowLogin() {
		// Reading clears the flag, so a second call returns false until setForceShowLogin(true) is
		// called again. The write happens only when the flag was set, which avoids a commit on
		// every read.
		boolean force = prefs().getBoolean(KEY_FORCE_SHOW_LOGIN, false);
		if (force) {
			putBoolean(KEY_FORCE_SHOW_LOGIN, false);
		}
		return force;
	}

	public static void setForceShowLogin(boolean force) {
		putBoolean(KEY_FORCE_SHOW_LOGIN, force);
	}

	/**
	 * 用户是否已退出登录（登录成功后清除）
	 */
	public static boolean isLoggedOut() {
		return prefs().getBoolean(KEY_LOGGED_OUT, false);
	}

	public static void setLoggedOut(boolean loggedOut) {
		putBoolean(KEY_LOGGED_OUT, loggedOut);
	}

	/**
	 * 用户设置的"自动登录"选项，默认开启
	 */
	public static boolean isAutoLogin() {
		return prefs().getBoolean(KEY_AUTO_LOGIN, true);
	}

	public static void setAutoLogin(boolean autoLogin) {
		putBoolean(KEY_AUTO_LOGIN, autoLogin);
	}

	/**
	 * 是否处于自动登录状态：开启了自动登录，且用户没有退出登录
	 */
	public static boolean isAutoLoginState() {
		// Example: with nothing stored this is true && !false = true; after setLoggedOut(true) it
		// becomes false, even though autoLogin stays on.
		return isAutoLogin() && !isLoggedOut();
	}

	/**
	 * 随机密码登录的次数
	 */
	public static int getRandomCount() {
		return prefs().getInt(KEY_RANDOM_COUNT, 0);
	}

	public static void incrementRandomCount() {
		// The count starts at 0, so the first call stores 1 and the next stores 2.
		putInt(KEY_RANDOM_COUNT, getRandomCount() + 1);
	}

	/**
	 * 上次登录的账号类型：0 UC账号，1 游戏账号，3 手机号(ticket)，301 QQ
	 */
	public static int getUserAccountType() {
		// A missing value reads as 0, so a fresh install is treated as account type 0.
		return prefs().getInt(KEY_USER_ACCOUNT_TYPE, 0);
	}

	public static void setUserAccountType(int accountType) {
		putInt(KEY_USER_ACCOUNT_TYPE, accountType);
	}

	public static String getLastAccount() {
		return getString(KEY_LAST_ACCOUNT);
	}

	public static void setLastAccount(String account) {
		putString(KEY_LAST_ACCOUNT, account);
	}

	public static String getLastLoginUcAccount() {
		return getString(KEY_LAST_LOGIN_UC_ACCOUNT);
	}

	public static void setLastLoginUcAccount(String account) {
		putString(KEY_LAST_LOGIN_UC_ACCOUNT, account);
	}

	/**
	 * 按账号类型取上次登录的账号：UC账号取上次登录的UC账号，其他类型取上次登录的账号
	 */
	public static String getLastAccountByType(int accountType) {
		// Example: type 0 reads lastLoginUcAccount, while 1, 3, 301 or any other value reads
		// lastAccount.
		return accountType == 0 ? getLastLoginUcAccount() : getLastAccount();
	}

	public static String getQqAccessToken() {
		return getString(KEY_QQ_ACCESS_TOKEN);
	}

	public static void setQqAccessToken(String token) {
		putString(KEY_QQ_ACCESS_TOKEN, token);
	}

	public static String getQqLoginTicket() {
		return getString(KEY_QQ_LOGIN_TICKET);
	}

	public static void setQqLoginTicket(String ticket) {
		putString(KEY_QQ_LOGIN_TICKET, ticket);
	}

	public static String getQqLoginNickName() {
		return getString(KEY_QQ_LOGIN_NICKNAME);
	}

	public static void setQqLoginNickName(String nickName) {
		putString(KEY_QQ_LOGIN_NICKNAME, nickName);
	}

	/**
	 * 清除保存的用户登录数据（设备校验不一致时）
	 */
	public static void clearUserInfo() {
		// All removals go into one editor and one commit, so the user keys disappear together;
		// keys that are not in USER_KEYS are left untouched.
		SharedPreferences.Editor editor = prefs().edit();
		for (String key : USER_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}
}
