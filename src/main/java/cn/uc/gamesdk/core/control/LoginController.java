/*
 * Signs a user in through one of several account types and then keeps the server session alive in
 * the background. loginChecked waits for system config, and loginInternal then picks ucLogin,
 * gameLogin, mobileLogin/ticketLogin or qqLogin by account type. Each login posts a synchronous
 * request through the HttpWorker2 held in loginRequest, so reset and logout can shut it down
 * mid-flight. On success, response fields go into GlobalVars and credentials go to the account
 * stores. startSessionTimer then runs a one-minute Timer that calls refreshLogin as the sid nears
 * expiry. If that fails, backgroundLogin replays the last LoginVo with saved credentials. All of
 * this state is static and shared by every caller.
 */
package cn.uc.gamesdk.core.control;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.GameLoginResult;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.pay.config.UpdateController;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.http.request.ChangePasswordData;
import cn.uc.gamesdk.core.login2.LoginData;
import cn.uc.gamesdk.core.login2.MobileLoginData;
import cn.uc.gamesdk.core.login2.NullData;
import cn.uc.gamesdk.core.login2.RefreshLoginData;
import cn.uc.gamesdk.core.login2.SendSmsCodeData;
import cn.uc.gamesdk.core.login2.ThirdPartyLoginData;
import cn.uc.gamesdk.core.login2.TicketLoginData;
import cn.uc.gamesdk.core.login2.UcidVerifyData;
import cn.uc.gamesdk.core.login2.VerifyCodeData;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.login.LoginFacade;
import cn.uc.gamesdk.core.model.GameAccount;
import cn.uc.gamesdk.core.model.LoginHistory;
import cn.uc.gamesdk.core.model.UcAccount;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.storage.db.AccountFileStore;
import cn.uc.gamesdk.core.storage.db.AccountHistoryStore;
import cn.uc.gamesdk.core.data.store.GameAccountStore;
import cn.uc.gamesdk.core.data.store.UcAccountStore;
import cn.uc.gamesdk.core.ui.ViewController;
import cn.uc.gamesdk.core.util.JsonUtils;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.download2.NetworkUtil;
import cn.uc.gamesdk.core.security.KeyManager;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.global.UniversalCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号控制
 * 
 */
public class LoginController {

	public static final String TAG = "LoginCtrl";

	/*
	 * 服务器返回isCheckCaptcha=1的帐号，这些账号登录时需要输入验证码
	 */
	private static Set<String> captchaAccounts = null;

	/**
	 * refreshLogin时间控制
	 */
	private static long lastSessionTime = 0;
	/**
	 * Holds at most one live timer: startSessionTimer cancels the previous one before creating a
	 * new one, and cancelRefreshTimer nulls the field so repeated calls do nothing.
	 */
	private static Timer refreshTimer = null;

	/**
	 * 后台登录
	 */
	private static boolean needBackgroundLogin = false;

	/**
	 * 正在登陆中
	 */
	public static boolean loginInProgress = false;

	/**
	 * 登陆回调
	 */
	public static UniversalCallback<Object> loginCallback = null;

	/*
	 * 悬挂回调
	 */
	public static UniversalCallback<Object> pendingCallback = null;

	/**
	 * 登陆结果回调
	 */
	public static UniversalCallback<Object> loginResultCallback = null;

	/**
	 * Non-null only while a login method is inside postSync; it is cleared right after the call
	 * returns. reset and logout copy it into a local before calling shutdown, because another
	 * thread may null the field between the check and the call.
	 */
	private static HttpWorker2 loginRequest = null;

	/**
	 * 登录态判断失效时间（毫秒）
	 */
	private static long loginStateTimeout = 7776000000L;

	/**
	 * 是否已记录过refresh错误（避免重复写日志）
	 */
	private static boolean refreshErrorLogged = false;

	/**
	 * 按账号（忽略大小写）查找记录
	 * 
	 * @param account
	 * @param accounts
	 * @return
	 */
	private static UcAccount findRecordByAccount(String account,
			ArrayList<UcAccount> accounts) {
		// Linear scan that returns the first record whose account matches ignoring case, or null
		// when none does; account must be non-null because equalsIgnoreCase is called on it.
		UcAccount record = null;
		for (int i = 0; i < accounts.size(); i++) {
			if (account.equalsIgnoreCase(accounts.get(i).getAccount())) {
				record = accounts.get(i);
				break;
			}
		}
		return record;
	}

	/**
	 * UC账号登录
	 * 
	 * @param retryTime
	 *            RSA解密失败时的重试次数
	 * @param loginVo
	 * @return
	 */
	private static synchronized SdkResponse ucLogin(int retryTime,
			LoginVo loginVo, boolean shouldNotifyCp) {
		// 记录登录事件
		Logger.logEvent("lw.uc.login", "", "");

		// packLoginData throws for an unknown security type or when RSA encryption yields nothing;
		// the exception message is returned as code 101 and no request is sent.
		LoginData loginData;
		SdkResponse res;
		try {
			loginData = packLoginData(loginVo);
		} catch (Exception e) {
			return SdkResponse.withCode(101, e.getMessage());
		}

		// 新建请求
		loginRequest = new HttpWorker2();
		// 开始请求
		res = loginRequest.postSync("ucid.user.login", loginData,
				AppConfig.moduleVersion);
		// 释放请求
		loginRequest = null;

		// Logs the account and result code on every outcome, before the response is examined.
		Logger.log(TAG,
				"ucLogin",
				"执行ucid登录，用户名：" + loginVo.getAccount() + ",登录结果："
						+ res.getCode() + ",登录响应码：" + res.getCode());

		// The captcha flag is read whether or not the login succeeded, so isNeedCaptcha can ask
		// for a captcha on the next attempt after a failed one. A flag of 0 removes the account
		// from captchaAccounts, 1 adds it, and any other value is only logged and leaves the set
		// unchanged.
		JSONObject loginJsonObj = null;
		if (res.getData() instanceof JSONObject) {
			loginJsonObj = res.getData();
		}
		if (loginJsonObj != null) {
			int isCheckCaptcha = loginJsonObj.optInt("isCheckCaptcha", 0);
			if (isCheckCaptcha == 0) {
				updateCaptchaAccount(loginVo.getAccount(), false);
			} else if (isCheckCaptcha == 1) {
				updateCaptchaAccount(loginVo.getAccount(), true);
			} else {
				// 服务器返回参数错误
				Logger.log(TAG, "ucLogin", "json",
						"server return isCheckCaptcha error", null,
						63, AppConfig.moduleVersion);
			}
		}

		// Success path: the response data must carry ucid, gameName, sid and timeout, read with
		// getInt/getString below.
		if (res.isSuccess()) {
			Logger.logEvent("lw.uc.login.succ", "", "");
			if (StringUtils.isNotEmpty(loginVo.getCaptcha())) {
				Logger.logEvent("captcha_login_success", "", "");
			}
			// 登录成功，不再需要后台登录
			needBackgroundLogin = false;

			// Remembers this account as the last one used and clears the logged-out flag set by
			// logout.
			SdkPreference.setLastLoginUcAccount(loginVo.getAccount());
			if (SdkPreference.isLoggedOut()) {
				SdkPreference.setLoggedOut(false);
			}
			JSONObject jsonObj = res.getData();
			try {
				// 从返回中获得信息
				GlobalVars.ucid = jsonObj.getInt("ucid");
				GlobalVars.gameName = jsonObj.getString("gameName");
				GlobalVars.nickname = jsonObj.optString("nickName");

				// 向游戏通知 ucid 的获得
				Bundle params = new Bundle();

				params.putInt("ucid", GlobalVars.ucid);
				// Callback code 4 tells the game listener the current ucid; logout sends the same
				// code with ucid 0.
				CoreDispatcher
						.getInstance()
						.getSdkCallbackListener()
						.callback(4, params);

				// start会话计时器
				startSessionTimer(jsonObj.getString("sid"),
						jsonObj.getInt("timeout"));

				// 安全验证计时器
				CaptchaManager.start();

				// Kept so backgroundLogin can replay this exact LoginVo with a saved password when
				// the sid can no longer be refreshed.
				GlobalVars.curLoginVo = loginVo;

				// 设置用户帐号，在sid刷新失败重试时用到
				GlobalVars.ucAccount = loginVo.getAccount();

				// 保存登录记录
				saveUcidHistory(loginVo, loginData.getPassword());

				// saveUcidHistory above has just recomputed GlobalVars.isRandomPassword, so the
				// counter below reflects this login.
				GlobalVars.loginSucceeded = true;

				// 标记为非游客登录
				GlobalVars.isGuest = false;

				// 处理alpha, notOpen等标记
				handleLoginFlags(res, loginVo.getAccount(), shouldNotifyCp);

				// Increments only when the stored record still carries the random-password marker.
				if (GlobalVars.isRandomPassword) {
					SdkPreference.incrementRandomCount();
				}
			} catch (JSONException e) {
				// 解析错误
				Logger.log(TAG, "ucLogin", "json", jsonObj.toString(),
						null, 62, AppConfig.moduleVersion);
			}
		} else {
			// 登录失败
			if (res.getCode() == 101) {
				// Code 101: wrong password. Hide the prompt and drop any random-password marker on
				// the stored record, so the next login does not compare against that password.
				PromptController.hidePrompt();

				UcAccount account;
				// 密码不对 -> 处理记录
				account = findUcidRecord(loginVo.getAccount());
				// 如果已标记为随机密码
				if (account != null && account.isRandomPassword()) {
					// 取消标记，更新记录
					account.setRandomPassword(false);
					// saveUcidRecord also switches the preferred account type to 0 and commits the
					// file store.
					saveUcidRecord(account);
				}

				EventTracker.track("LW_LOGIN_FAIL_ERRORPASSWORD");
				// The server message is replaced with fixed text; codes 101 and 102 use the
				// identical literal, so the UI cannot tell a wrong password from an unknown
				// account.
				res = SdkResponse
						.withCode(
								101,
								"\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");

			} else if (res.getCode() == 102) {
				// 帐号不存在
				PromptController.hidePrompt();

				EventTracker.track("LW_LOGIN_FAIL_ERRORACCOUNT");
				res = SdkResponse
						.withCode(
								102,
								"\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");

			} else if (res.getCode() == SdkResponse.CODE_NO_NETWORK) {
				// 网络不可用
				PromptController.hidePrompt();

				// Code CODE_NO_NETWORK keeps its code but gets a fixed message.
				EventTracker.track("LW_LOGIN_FAIL_ERRORNETWORK");
				res = SdkResponse.withCode(SdkResponse.CODE_NO_NETWORK,
						"\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");

			} else if (res.getCode() == 133) {
				// RSA解密失败
				EventTracker.track("LW_LOGIN_FAIL_RSADECRYPTFAIL");
				// Code 133: fetch a fresh key first. Only RSA logins (security type 0) retry,
				// recursing with retryTime - 1. loginInternal passes 1, so at most one retry: 1
				// fails, retry with 0; if that also returns 133, the key is fetched again and -5
				// is returned. If fetchKey fails, -5 is returned at once.
				if (KeyManager.fetchKey()) {
					if (loginVo.getSecurityType() == 0) {
						// 如果用RSA登录失败
						if (retryTime > 0) {
							// 重新登录一次
							res = ucLogin(retryTime - 1, loginVo,
									shouldNotifyCp);
						} else {
							res = SdkResponse
									.withCode(
											-5,
											"\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
						}
					} else {
						// Security type 1 sends the password as given, so a fresh key cannot help;
						// the result becomes 101.
						PromptController.hidePrompt();

						res = SdkResponse
								.withCode(
										101,
										"验证失败，请重新输入密码！");
					}

				} else {
					// 网络错误
					res = SdkResponse
							.withCode(
									-5,
									"\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
				}

			} else if (res.getCode() == 134) {
				// IMEI禁止登录或IMEI验证失败
				PromptController.hidePrompt();

				// Code 134 is reported to the caller as 101 with a fixed message.
				EventTracker.track("LW_LOGIN_FAIL_IMEICHECKFAIL");
				res = SdkResponse.withCode(
						101,
						"验证失败，请重新输入密码！");
			} else if (res.getCode() == 10) {
				PromptController.hidePrompt();

				EventTracker
						.track("LW_LOGIN_FAIL_ERRORREQUESTPARAMETERS");
				// Code 10 keeps its code with a fixed message.
				res = SdkResponse.withCode(
						10, "请求参数错误");
			} else if (res.getCode() == SdkResponse.CODE_CANCELLED) {
				// 用户取消登录
				EventTracker.track("LW_LOGIN_FAIL_ERRCANCEL");
				// Cancellation, 12 and 13 return the server response unchanged after hiding the
				// prompt.
				PromptController.hidePrompt();
			} else if (res.getCode() == 12) {
				PromptController.hidePrompt();
			} else if (res.getCode() == 13) {
				PromptController.hidePrompt();
			} else {
				PromptController.hidePrompt();
				// Only CODE_NETWORK_ERROR is rewritten to -5; every other unlisted code passes
				// through as the server sent it.
				if (res.getCode() == SdkResponse.CODE_NETWORK_ERROR) {
					// 网络错误
					EventTracker.track("LW_LOGIN_FAIL_OTHERERROR");
					res = SdkResponse
							.withCode(
									-5,
									"\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
				} else {
					EventTracker.track("LW_LOGIN_FAIL_OTHERERROR");
				}
			}
		}

		// May be the result of the recursive retry, which has already done its own captcha
		// bookkeeping and success handling.
		return res;
	}

	/**
	 * SDK内部用来修改密码的方法。
	 * 
	 * @param newPassword
	 * @param password
	 * @return
	 */
	public static SdkResponse changePassword(int retryTimes,
			String newPassword, String password) {

		// Both passwords are encrypted while building the request; any failure becomes a
		// network-error response carrying the exception message.
		ChangePasswordData data = null;
		try {
			data = buildChangePasswordRequest(newPassword, password);
		} catch (Exception e) {
			return SdkResponse.networkError(e.getMessage());
		}

		// Not routed through loginRequest, so reset and logout cannot interrupt this call.
		SdkResponse res = HttpWorker2.post("ucid.user.changePassword", data,
				AppConfig.moduleVersion);

		if (res.isSuccess()) {
			// Restarts the session timer only when the response has a non-empty sid and a positive
			// timeout.
			storeSessionFromResult(res);

			GlobalVars.loginSucceeded = true;
			// 标记不是游客
			GlobalVars.isGuest = false;
			// Only account type 0 (ucid login) rewrites the local record. The account is
			// GlobalVars.ucAccount, or the ucid as text when that is empty. The stored password is
			// data.getNewPassword(), the value encrypted with key 2 in buildChangePasswordRequest.
			switch (SdkPreference.getUserAccountType()) {
			case 0:
				UcAccount ucAccount = new UcAccount();
				if (StringUtils.isNotEmpty(GlobalVars.ucAccount)) {
					ucAccount.setAccount(GlobalVars.ucAccount);
				} else {
					ucAccount.setAccount(String.valueOf(GlobalVars.ucid));
				}
				ucAccount.setPassword(data.getNewPassword());

				// 修改密码后，设置密码不是随机密码
				ucAccount.setRandomPassword(false);

				ucAccount.setLastLoginTime(System.currentTimeMillis());
				saveUcidRecord(ucAccount);
				// 设置为非随机密码
				GlobalVars.isRandomPassword = false;
				// Clears the global random-password state so later saves do not carry the old
				// marker forward.
				GlobalVars.randomPassword = "";
				break;
			default:
				break;
			}
		} else if (res.getCode() == 133) {

			// Code 133 retries with a fresh key; retryTimes counts down the remaining attempts,
			// and at 0 or on fetchKey failure the result is -5.
			if (retryTimes > 0) {
				if (KeyManager.fetchKey()) {
					res = changePassword(retryTimes - 1, newPassword, password);
				} else {
					res = SdkResponse.withCode(-5,
							"\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
				}
			} else {
				res = SdkResponse.withCode(-5,
						"\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			}

		} else if (res.getCode() == 134) {
			// IMEI禁止登录
			res = SdkResponse.networkError("安全验证失败，请联系客服。");
		}

		// Codes other than success, 133 and 134 are returned as the server sent them.
		return res;
	}

	/**
	 * 登录并通知游戏
	 * 
	 * @param loginVo
	 * @return
	 */
	public static SdkResponse login(LoginVo loginVo) {

		// Same as loginChecked with game notification turned on.
		return loginChecked(loginVo, true);
	}

	/**
	 * 等待系统配置获取完成后登录
	 * 
	 * @param loginVo
	 * @param shouldNotifyCp
	 * @return
	 */
	public static SdkResponse loginChecked(LoginVo loginVo,
			boolean shouldNotifyCp) {
		// Blocks until system config is available; if it never arrives, no login is attempted and
		// a network error is returned.
		if (!SystemConfigCtrl.waitForSystemConfig()) {
			// 登录失败，返回网络错误。
			return SdkResponse.networkError("网络错误，请稍后再试");
		} else {
			// 已经完成配置获取，开始登录
			return loginInternal(loginVo, shouldNotifyCp);
		}
	}

	/**
	 * 使用UC账号和密码登录，不通知游戏
	 * 
	 * @param account
	 * @param password
	 * @return
	 */
	public static SdkResponse loginWithPassword(String account, String password) {
		// Builds a ucid LoginVo with security type 1, so packLoginData sends the password as
		// given. Remember-password is forced on and the game is not notified.
		LoginVo loginVo = new LoginVo();
		loginVo.setAccountType(0);
		loginVo.setAccount(account);
		loginVo.setPassword(password);
		loginVo.setRememberPwd(true);
		loginVo.setSecurityType(1);
		return loginChecked(loginVo, false);
	}

	/**
	 * Safe to call repeatedly; after it returns, no refresh tick is scheduled.
	 */
	public static void cancelRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * 重置登录相关状态（退出登录后调用）：停止sid刷新，中断进行中的登录请求，不再做后台登录
	 */
	public static void reset() {
		// The order matters: the timer stops first so no refresh starts during shutdown, then any
		// in-flight login request is shut down.
		cancelRefreshTimer();
		// Local copy because the login method may null loginRequest concurrently.
		HttpWorker2 request = loginRequest;
		if (request != null) {
			request.shutdown();
		}
		needBackgroundLogin = false;
		loginInProgress = false;
		GlobalVars.curLoginVo = null;
	}

	/**
	 * Ignores null or failed responses. JsonUtils supplies "" and 0 as defaults, so the timer
	 * restarts only when both sid and timeout are present and usable.
	 */
	public static void storeSessionFromResult(SdkResponse response) {

		if (response == null || !response.isSuccess()) {
			return;
		}

		JSONObject data = response.getData();
		String sid = JsonUtils.getString(data, "sid", "");
		int timeout = JsonUtils.getInt(data, "timeout", 0);

		if (sid != null && sid.length() > 0 && timeout > 0) {
			startSessionTimer(sid, timeout);
		} else {
			return;
		}

	}

	/**
	 * 统一处理登录返回的flags，包括alpha, notOpen
	 * 
	 * @param res
	 * @throws JSONException
	 */
	private static void handleLoginFlags(SdkResponse res, String account,
			boolean shouldNotifyCp) throws JSONException {
		// notOpen holds res.isOpenTest() as read here. Nothing happens outside interaction mode.
		boolean notOpen = res.isOpenTest();
		boolean alpha = res.isAlpha();

		// 仅处理登录交互式登录
		if (GlobalVars.isLoginInteractionMode) {
			// The flag is only ever set to true here. Case by case: notOpen true with alpha false
			// leaves it unset; every other combination sets it.
			if (!notOpen || alpha) {
				GlobalVars.isAlphaOrNotOpen = true;
			}

			// Reports success to the game only in the one combination that did not set the flag,
			// and only when the caller asked for notification.
			if (shouldNotifyCp && notOpen && !alpha) {
				CpNotifier.notifyResult(UCGameSDKStatusCode.SUCCESS, res.getMessage());
			}
		}
	}

	/**
	 * 保存 gameAccount ucid 到sdk 对应的记录
	 * 
	 * @param loginVo
	 * @param ucid
	 * @param ucPassword
	 * @param isRandomPassword
	 *            密码为后台传回来的随机密码
	 */
	private static void saveGameUserRecord(LoginVo loginVo, int ucid,
			String ucPassword, boolean isRandomPassword) {
		// Writes two records. The first is the ucid record, keyed by the ucid as text and found
		// ignoring case, then committed to the file store. The second is the game-account record
		// keyed by the game account name.
		Logger.log(TAG, "saveGameUserRecord", "保存绑定游戏账号的ucid登录历史记录");
		UcAccountStore ucDb = AccountStores.ucAccountStore();
		String ucidStr = String.valueOf(ucid);
		UcAccount formerRecord = findRecordByAccount(ucidStr,
				ucDb.getRecords());
		if (formerRecord != null) {
			formerRecord.setAccount(ucidStr);
			formerRecord.setLastLoginTime(System.currentTimeMillis());

			// The server password is stored only when it is a random one. Otherwise an old record
			// just loses its random marker, and its stored password is left as it was.
			if (isRandomPassword) {
				formerRecord.setPassword(ucPassword);
				formerRecord.setRandomPassword(isRandomPassword);
			} else if (formerRecord.isRandomPassword()) {
				formerRecord.setRandomPassword(false);
			}

			// Source is "U" when updating an existing ucid record and "A" when inserting a new
			// one.
			formerRecord.setSource("U");
			ucDb.updateRecord(formerRecord);
		} else {
			// ucid登录历史中没有该记录
			UcAccount newRecord = new UcAccount();
			newRecord.setAccount(ucidStr);
			newRecord.setLastLoginTime(System.currentTimeMillis());

			if (isRandomPassword) {
				newRecord.setPassword(ucPassword);
				newRecord.setRandomPassword(isRandomPassword);
			} else {
				newRecord.setRandomPassword(false);
			}

			newRecord.setSource("A");
			ucDb.insertRecord(newRecord);
		}

		// 提交ucid登录记录
		AccountStores.fileStore().commit();

		Logger.log(TAG, "saveGameUserRecord", "保存游戏老账号登录历史记录");
		GameAccountStore gameDb = AccountStores.gameAccountStore();
		GameAccount gameAccount = new GameAccount();
		gameAccount.setAccount(loginVo.getAccount());
		// The game password is kept only with remember-password; otherwise an empty string is
		// stored.
		if (loginVo.isRememberPwd()) {
			gameAccount.setPassword(loginVo.getPassword());
		} else {
			gameAccount.setPassword("");
		}
		gameAccount.setUcid(String.valueOf(ucid));
		gameAccount.setLastLoginTime(System.currentTimeMillis());

		// containsAccount compares case-sensitively, unlike the ucid lookup above, so accounts
		// differing only in case become separate game records.
		if (containsAccount(loginVo.getAccount(), gameDb.getRecords())) {
			gameDb.updateRecord(gameAccount);
		} else {
			gameDb.insertRecord(gameAccount);
		}
		// 设置为老游戏账号登录模式
		SdkPreference.setUserAccountType(1);
	}

	/**
	 * 保存 uc 账号和密码到sdk
	 * 
	 * @param loginVo
	 * @param staticPwd
	 *            静态密码
	 */
	private static void saveUcidHistory(LoginVo loginVo, String staticPwd) {

		// Builds a fresh record instead of editing the old one; GlobalVars random-password state
		// is cleared first and set again only on the branches that keep the marker.
		UcAccount userAccount = new UcAccount();
		String account = loginVo.getAccount();
		String ucidPasswd = loginVo.getPassword();
		boolean isRememberPwd = loginVo.isRememberPwd();
		GlobalVars.isRandomPassword = false;
		GlobalVars.randomPassword = "";
		UcAccount oldRecord = findUcidRecord(account);
		// Security type 1: the real password is never stored. With remember-password the
		// placeholder "noPwd" is saved, and any random-password marker on the old record is
		// carried over.
		if (loginVo.getSecurityType() == 1) {
			userAccount.setAccount(account);
			userAccount.setLastLoginTime(System.currentTimeMillis());

			if (oldRecord != null && oldRecord.isRandomPassword()) {
				// 如果旧记录是随机密码，则保留随机密码标记
				userAccount.setRandomPassword(true);
				GlobalVars.isRandomPassword = true;
				GlobalVars.randomPassword = oldRecord.getRandomPassword();
			}

			if (isRememberPwd) {
				// 如果带有记住密码的标志，则写入“noPwd”
				userAccount.setPassword("noPwd");
			}
		} else if (loginVo.getSecurityType() == 0) {
			// Security type 0 with no prior record: staticPwd is what packLoginData put in
			// LoginData, the RSA-encrypted password. It is stored only when remember-password is
			// set and it is non-empty.
			if (oldRecord == null) {
				userAccount.setAccount(account);
				userAccount.setLastLoginTime(System.currentTimeMillis());

				if (isRememberPwd && StringUtils.isNotEmpty(staticPwd)) {
					// 如果带有记住密码的标志，且静态密码不为空，则写入静态密码
					userAccount.setPassword(staticPwd);
				}
			} else if (oldRecord.isRandomPassword()) {
				// 如果存在老账号记录，且上次登录为随机密码
				String oldUcPassword = oldRecord.getRandomPassword();
				// The old record had a random password. If the entered password equals it, the
				// random markers are kept and "noPwd" is stored; otherwise the record is saved as
				// a normal static-password login.
				if (StringUtils.isNotEmpty(oldUcPassword)
						&& StringUtils.isNotEmpty(ucidPasswd)
						&& oldUcPassword.equals(ucidPasswd)) {
					// 如果与上次登录使用的是相同的密码，则更新时间
					userAccount.setAccount(account);
					userAccount.setLastLoginTime(System.currentTimeMillis());
					GlobalVars.isRandomPassword = true;
					GlobalVars.randomPassword = oldUcPassword;

					if (isRememberPwd) {
						// 如果带有记住密码的标志，则写入“noPwd”
						userAccount.setPassword("noPwd");
						userAccount.setRandomPassword(true);
					}
				} else {
					// 否则更新账号密码
					userAccount.setAccount(account);
					userAccount.setLastLoginTime(System.currentTimeMillis());

					if (isRememberPwd && StringUtils.isNotEmpty(staticPwd)) {
						// 如果带有记住密码的标志，且静态密码不为空，则写入静态密码
						userAccount.setPassword(staticPwd);
					}
				}
			} else {
				// 如果老记录不是随机密码，则更新账号密码
				userAccount.setAccount(account);
				// The old record is a normal one: refresh its time and, with remember-password,
				// the encrypted password.
				userAccount.setLastLoginTime(System.currentTimeMillis());

				if (isRememberPwd && StringUtils.isNotEmpty(staticPwd)) {
					// 如果带有记住密码的标志，且静态密码不为空，则写入静态密码
					userAccount.setPassword(staticPwd);
				}
			}

		} else {
			// 其他类型
			Logger.log(TAG, "saveUcidHistory", "INNER",
					"登录时传递过来的密码加密类型有误，客户端可能被破解", null, 3,
					AppConfig.moduleVersion);
			// An unknown security type is logged and nothing is saved.
			return;
		}

		// 处理完数据保存到数据库
		saveUcidRecord(userAccount);
	}

	/**
	 * Shared success handling for mobileLogin, ticketLogin and qqLogin. Unlike ucLogin, ucid uses
	 * optInt, so a missing value becomes 0. gameName, sid and timeout are still required and throw
	 * JSONException. No callback 4 is sent and no ucid history is saved.
	 */
	private static void applyLoginResponse(LoginVo loginVo, JSONObject jsonObj)
			throws JSONException {
		GlobalVars.ucid = jsonObj.optInt("ucid");
		GlobalVars.gameName = jsonObj.getString("gameName");
		GlobalVars.nickname = jsonObj.optString("nickName");
		startSessionTimer(jsonObj.getString("sid"), jsonObj.getInt("timeout"));
		CaptchaManager.start();
		GlobalVars.curLoginVo = loginVo;
		// 设置用户帐号，在sid刷新失败重试时用到
		GlobalVars.ucAccount = loginVo.getAccount();
		GlobalVars.loginSucceeded = true;
		GlobalVars.isGuest = false;
	}

	/**
	 * 调用时机为登录成功，并且sdkServer返回了sid和timeout时
	 * 
	 * @param currentSid
	 *            - csid
	 * @param timeout
	 *            有效时长（秒）
	 */
	public static synchronized void startSessionTimer(String currentSid,
			final int timeout) {
		// An empty sid returns without touching the timer or GlobalVars.currentSid.
		if (currentSid == null || currentSid.length() <= 0)
			return;
		GlobalVars.currentSid = currentSid;
		// lastSessionTime is reset here, so needRefreshLogin measures from this call.
		NotificationController.start();
		lastSessionTime = System.currentTimeMillis();
		// 先移除旧的定时器
		cancelRefreshTimer();
		// 新建定时器
		refreshTimer = new Timer();
		// The first tick runs 60 s from now, then every 60 s. The task keeps the timeout of this
		// call. A successful refreshLogin calls back into this method and replaces the timer from
		// inside its own task; Timer.cancel lets the running task finish.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 是否需要执行刷新sid操作
				if (needRefreshLogin(timeout)) {
					if (refreshLogin()) {
						// 如果刷新成功，更新刷新时间
						lastSessionTime = System.currentTimeMillis();
					}
				}
			}
		}, new Date(System.currentTimeMillis() + 1 * 60 * 1000), 1 * 60 * 1000);
	}

	private static void updateCaptchaAccount(String account,
			boolean isCheckCaptcha) {
		// The set is created lazily, so until the first login response isNeedCaptcha sees null.
		// Keys are compared case-sensitively.
		if (captchaAccounts == null) {
			captchaAccounts = new HashSet<String>();
		}
		if (isCheckCaptcha) {
			// 如果需要验证码
			// 而列表里没有该key，则加入数据
			if (!captchaAccounts.contains(account)) {
				captchaAccounts.add(account);
			}
		} else {
			// 不需要验证码
			// 而列表存在该key，则移除数据
			if (captchaAccounts.contains(account)) {
				captchaAccounts.remove(account);
			}
		}
	}

	/**
	 * 退出登录
	 */
	public static void logout(boolean showCpDialog) {
		// With showCpDialog only the game is notified; the session cleanup below still runs.
		// Without it, the login UI is closed on the main handler, any in-flight request is shut
		// down, LoginFacade is marked cancelled, and loginCallback receives -2.
		if (showCpDialog) {
			CpNotifier.notifyLogout(UCGameSDKStatusCode.SUCCESS, "退出登录");
		} else {
			ViewController.prepareLogout();
			GlobalVars.globalHandler.post(new Runnable() {
				@Override
				public void run() {
					ViewController.dismissAll();
				}
			});
			HttpWorker2 request = loginRequest;
			if (request != null) {
				request.shutdown();
			}
			LoginFacade.setLoginCancelled(true);
			LoginFacade.cancelAutoLoginWait();
			// 排除非登录交互式
			if (!GlobalVars.isAlphaOrNotOpen) {
				if (loginCallback != null)
					loginCallback.callback(-2, null);
			}
		}
		if (!GlobalVars.isAlphaOrNotOpen) {
			// Clears the session before notifying, so callback 4 below reports ucid 0.
			GlobalVars.currentSid = "";
			GlobalVars.ucid = 0;
			GlobalVars.loginSucceeded = false;

			Logger.logEvent("login", "C", "");

			cancelRefreshTimer();
			CaptchaManager.stop();

			// ucLogin, gameLogin and the other login methods clear this flag again on their next
			// success.
			SdkPreference.setLoggedOut(true);

			// 向游戏通知 ucid 的变化
			Bundle params = new Bundle();

			params.putInt("ucid", GlobalVars.ucid);
			CoreDispatcher
					.getInstance()
					.getSdkCallbackListener()
					.callback(4, params);
		}
	}

	/**
	 * 登录态是否失效
	 * 
	 * @param lastLoginTimeMillis
	 * @param account
	 * @return 真-无效；否则-有效
	 */
	public static boolean isLoginStateInvalid(long lastLoginTimeMillis,
			String account) {
		// Only one account, set through setCheckLoginStateInvalidAccount, is ever checked; every
		// other account reports valid.
		boolean rv = false;

		// 只检测要求检测登录态失效的账号
		if (GlobalVars.isNeedToCheckLoginStateInvalid
				&& StringUtils.isNotEmpty(account)
				&& account.equals(GlobalVars.checkLoginStateInvalidAccount)) {
			long now = System.currentTimeMillis();
			// A time of 0 means unknown and never expires. loginStateTimeout is 7,776,000,000 ms,
			// which the log line divides down to 90 days; a login 91 days ago returns true.
			if (lastLoginTimeMillis != 0
					&& now - lastLoginTimeMillis > loginStateTimeout) {
				Logger.log(TAG, "isLoginStateInvalid", "距离上次登录时间超过 "
						+ (now - lastLoginTimeMillis) + " ms，合计："
						+ (loginStateTimeout / 24 / 60 / 60 / 1000) + " 天");
				rv = true;
			}
		}

		return rv;
	}

	/**
	 * 从sdk服务器获取手机上历史账号并且保存到ucidHistory中
	 * 
	 * @return true - 获取成功; false - 获取失败
	 */
	public static boolean syncUcidHistoryRemote(Context activity) {
		// Returns true whenever the request succeeds, even if "uids" is missing or empty.
		boolean rv = false;

		SdkResponse res = HttpWorker2.post("ucid.user.ucidHistory",
				new NullData(), AppConfig.moduleVersion);
		Logger.log(TAG, "syncUcidHistoryRemote", "从sdk服务器获取手机登录历史记录,结果："
				+ res.isSuccess() + ", 响应码：" + res.getCode());
		if (res.isSuccess()) {
			JSONObject data = res.getData();
			JSONArray jsonAccountArray = JsonUtils.getJsonArray(data, "uids",
					null);
			if (jsonAccountArray != null) {
				// Walks the array from its last element to its first: i = 0 reads index length -
				// 1. Each save stamps the current time, so the first element is saved last and
				// gets the latest time.
				for (int i = 0; i < jsonAccountArray.length(); i++) {
					JSONObject obj = null;
					try {
						obj = jsonAccountArray
								.getJSONObject(jsonAccountArray.length() - i
										- 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String ucidCache = JsonUtils.getString(obj, "ucid", "");
					String ucidPwdCache = JsonUtils
							.getString(obj, "password", "");

					// 如果获取到的值为空字符串，则不保存这一条记录
					if (ucidCache != null && ucidCache.length() > 0) {
						UcAccount ua = new UcAccount();
						ua.setAccount(ucidCache);
						ua.setPassword(ucidPwdCache);
						ua.setLastLoginTime(System.currentTimeMillis());

						if (ucidPwdCache != null && ucidPwdCache.length() > 0) {
							ua.setRandomPassword(true);
						} else {
							ua.setRandomPassword(false);
						}

						saveUcidRecord(ua);
					}
				}
			}
			rv = true;
		}
		return rv;

	}

	/**
	 * 更新ucid登录历史
	 * 
	 * @param ucidHistory
	 * @return 总是返回true
	 */
	public static boolean saveUcidRecord(UcAccount ucidHistory) {

		// 设置为ucid登录模式
		SdkPreference.setUserAccountType(0);
		// 更新登录历史
		Logger.log(TAG, "saveUcidRecord", "更新ucid登录历史");
		// Calling this also makes ucid login (type 0) the preferred account type.
		UcAccountStore db = AccountStores.ucAccountStore();

		// saveRecord is used for both new and existing accounts; the result is then committed to
		// the file store.
		db.saveRecord(ucidHistory);

		AccountStores.fileStore().commit();
		// The return value does not depend on whether saving or committing worked.
		return true;
	}

	/**
	 * 对alpha账号发起验证
	 * 
	 * @param alphaCode
	 * @return
	 */
	public static boolean verifyAlpha(String alphaCode) {
		// Uses the current sid, so it only makes sense after a login has started a session.
		VerifyCodeData requestData = new VerifyCodeData();
		requestData.setSid(GlobalVars.currentSid);
		requestData.setAlphaCode(alphaCode);
		SdkResponse res = HttpWorker2.post("ucid.user.verifyAlpha",
				requestData, AppConfig.moduleVersion);
		// True only for a success response; errors and network failures both give false.
		return res.isSuccess();
	}

	/**
	 * 保存帐号到登录历史
	 * 
	 * @return
	 */
	private static boolean saveAccountHistory(String account, String password,
			int accountType) {
		// The password argument is the credential to replay later: the ticket for mobile and
		// ticket logins, which getSavedCredential reads back for type 3.
		boolean rv = false;

		Logger.log(TAG, "saveAccountHistory", "更新登录历史");
		// Both preferences are set before the store is written, so they change even when saving
		// fails.
		SdkPreference.setUserAccountType(accountType);
		SdkPreference.setLastAccount(account);

		LoginHistory loginHistory = new LoginHistory();
		loginHistory.setAccount(account);
		loginHistory.setPassword(password);
		loginHistory.setAccountType(0);
		loginHistory.setTime(System.currentTimeMillis());

		AccountHistoryStore db = AccountStores.historyStore();
		AccountFileStore file = AccountStores.fileStore();
		boolean r1 = db.saveRecord(loginHistory);
		boolean r2 = file.commit();
		// True only when both the store write and the commit succeed.
		if (r1 && r2) {
			rv = true;
		}

		return rv;
	}

	/**
	 * 组装LoginData
	 * 
	 * @param loginVo
	 * @return
	 * @throws Exception
	 */
	private static LoginData packLoginData(LoginVo loginVo) throws Exception {
		// Security type 0 encrypts with key 1; 1 sends the password unchanged; any other value
		// throws. ucLogin turns any throw into code 101.
		LoginData data = new LoginData();
		data.setName(loginVo.getAccount());

		if (loginVo.getSecurityType() == 0) {
			// 如果是用RSA加密
			String encryptedPassword;
			try {
				encryptedPassword = KeyManager.encrypt(1,
						loginVo.getPassword());
				// An empty cipher text counts as failure; both it and any encrypt exception end in
				// the same rethrown message.
				if (StringUtils.isNotEmpty(encryptedPassword)) {
					data.setPassword(encryptedPassword);
				} else {
					throw new Exception("账号或密码错误，请重新输入");
				}
			} catch (Exception e) {
				// 处理错误
				Logger.log(TAG, "packLoginData", "json", "密码采用RSA加密失败",
						null, 2, AppConfig.moduleVersion);
				throw new Exception("账号或密码错误，请重新输入");
			}
		} else if (loginVo.getSecurityType() == 1) {
			data.setPassword(loginVo.getPassword());
		} else {
			Logger.log(TAG, "packLoginData", "INNER",
					"H5传递过来的密码加密类型有误", null, 2,
					AppConfig.moduleVersion);

			throw new Exception("密码加密类型有误");
		}

		data.setLoginFrom(loginVo.getLoginFrom());
		// The encrypt flag is 1 for both security types.
		data.setEncrypt(1);

		String captcha = loginVo.getCaptcha();
		// The captcha is added only when one was entered, so a plain login omits it.
		if (StringUtils.isNotEmpty(captcha)) {
			data.setCaptcha(captcha);
		}

		return data;
	}

	/**
	 * 此函数用来调用各式登录方法。
	 * 
	 * @param loginVo
	 * @param shouldNotifyCp
	 * @return
	 */
	private static SdkResponse loginInternal(LoginVo loginVo,
			boolean shouldNotifyCp) {
		// The update-frequency interceptor is installed only when resources are initialized.
		if (LoginConfig.resourcesInitialized) {
			UpdateController.setUpdateFreqInterceptor();
		} else {
			Logger.log(TAG, "loginInternal", "未进行资源初始化，不设置更新频率监听器");
		}
		SdkResponse res = null;

		Logger.log(TAG, "login", "开始登录");

		// Event names come from loginTypeName; for example, account type 3 logs "login_ticket"
		// whether the SMS path or the ticket path is taken.
		Logger.logEvent(
				"login_" + loginTypeName(loginVo.getAccountType()),
				"enter", "");

		// Account type 0 gets one RSA retry budget. Type 3 uses mobileLogin when no ticket is set
		// and ticketLogin otherwise. An unsupported type leaves res null, logs the "A" event, and
		// returns null to the caller.
		if (loginVo.getAccountType() == 0) {
			res = ucLogin(1, loginVo, shouldNotifyCp);
		} else if (loginVo.getAccountType() == 1) {
			res = gameLogin(loginVo);
		} else if (loginVo.getAccountType() == 3) {
			if (StringUtils.isEmpty(loginVo.getTicket())) {
				res = mobileLogin(loginVo, shouldNotifyCp);
			} else {
				res = ticketLogin(loginVo, shouldNotifyCp);
			}
		} else if (loginVo.getAccountType() == 301) {
			res = qqLogin(loginVo, shouldNotifyCp);
		}

		if (res != null && res.isSuccess()) {
			Logger.logEvent("login_"
					+ loginTypeName(loginVo.getAccountType()),
					"S", "");
		} else {
			Logger.logEvent("login_"
					+ loginTypeName(loginVo.getAccountType()),
					"A", "");
		}

		Logger.log(TAG, "login", "结束登录");

		return res;
	}

	public static SdkResponse sendSmsCode(String mobile, String captcha) {
		// The captcha is optional. The success event below counts only requests that carried one.
		SendSmsCodeData data = new SendSmsCodeData();
		data.setMobile(mobile);
		if (StringUtils.isNotEmpty(captcha)) {
			data.setCaptcha(captcha);
		}
		SdkResponse response = HttpWorker2.post("auth.captcha.sendSmsCode",
				data, AppConfig.moduleVersion);

		Logger.log(TAG, "sendSmsCode", "请求发送短信验证码，手机号：" + mobile + ",响应码："
				+ response.getCode());

		if (response.isSuccess() && StringUtils.isNotEmpty(data.getCaptcha())) {
			Logger.logEvent("captcha_send_smscode_success", "", "");
		}

		// Only CODE_NETWORK_ERROR is rewritten to -5; other failures return the server response.
		if (response.getCode() == SdkResponse.CODE_NETWORK_ERROR) {
			response = SdkResponse
					.withCode(-5,
							"网络没有响应，请稍后再试");
		}
		return response;
	}

	/**
	 * 默认返回空字符串
	 * 
	 * @param accountType
	 * @return
	 */
	private static String loginTypeName(int accountType) {
		// Unknown types give "", producing the event name "login_".
		String rv = "";

		if (accountType == 0) {
			rv = "uc";
		} else if (accountType == 1) {
			rv = "game";
		} else if (accountType == 3) {
			rv = "ticket";
		} else if (accountType == 301) {
			rv = "qq";
		}

		return rv;
	}

	public static String getSavedCredential(String account, int accountType) {
		// Picks the store by account type: 0 reads the ucid store, 3 the login history (the saved
		// ticket), 1 the game-account store, and 301 the preference ticket, which ignores account.
		// A missing record returns "".
		String rv = "";

		switch (accountType) {

		case 0:
			UcAccount ucAccount = AccountStores.ucAccountStore()
					.findByAccount(account);
			if (ucAccount != null) {
				rv = ucAccount.getPassword();
			}
			break;

		case 3:
			LoginHistory loginHistory = AccountStores.historyStore()
					.findByAccount(account);
			if (loginHistory != null)
				rv = loginHistory.getPassword();
			break;
		case 1:
			GameAccount gameAccount = AccountStores.gameAccountStore()
					.findByAccount(account);

			if (gameAccount != null) {
				rv = gameAccount.getPassword();
			}
			break;
		case 301:
			rv = SdkPreference.getQqLoginTicket();
			// A null preference is normalised to "" so callers can test emptiness alone.
			if (rv == null)
				rv = "";
			break;
		default:
			break;
		}

		return rv;
	}

	/**
	 * 该帐号是否需要输入验证码
	 * 
	 * @param account
	 * @return true-需要；否则-不需要
	 */
	public static boolean isNeedCaptcha(String account) {
		// Returns false when no login response has created the set yet or the account is empty;
		// otherwise it is an exact-case membership test.
		boolean needCaptcha = false;
		if (captchaAccounts == null) {
			Logger.log(TAG, "isNeedCaptcha", "checkCaptchaAccounts is null");
		} else {
			if (StringUtils.isEmpty(account)) {
				Logger.log(TAG, "isNeedCaptcha", "account is null");
			} else {
				needCaptcha = captchaAccounts.contains(account);
			}
		}
		return needCaptcha;
	}

	/**
	 * 游戏账号列表中是否包含该账号
	 * 
	 * @param account
	 * @param gameList
	 * @return
	 */
	private static boolean containsAccount(String account,
			ArrayList<GameAccount> gameList) {
		// Exact, case-sensitive match on the account name.
		boolean res = false;
		for (int i = 0; i < gameList.size(); i++) {
			if (account.equals(gameList.get(i).getAccount())) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * 获取ucid登录历史记录
	 * 
	 * @param account
	 * @return
	 */
	public static UcAccount getUcidRecord(String account) {

		// Returns the store lookup as is, null when absent.
		UcAccountStore db = AccountStores.ucAccountStore();
		UcAccount profile = db.findByAccount(account);
		if (profile != null)
			return profile;

		return null;
	}

	private static ChangePasswordData buildChangePasswordRequest(
			String newPassword, String oldPassword) throws Exception {

		// Key 1 is used for the old password, the same key as login, and key 2 for the new one.
		// Any failure is logged and rethrown with a generic message, which changePassword turns
		// into a network error.
		String oldUrcPassword = "";
		String newUrcPassword = "";

		try {
			// 登录密码与修改密码使用不同的密钥
			oldUrcPassword = KeyManager.encrypt(1,
					oldPassword);
			newUrcPassword = KeyManager.encrypt(2, newPassword);
		} catch (Exception e) {
			Logger.log(TAG, "constructionChangePasswdData", "INNER",
					"构造修改密码请求参数出现异常", e, 2,
					AppConfig.moduleVersion);
			throw new Exception("构造修改密码请求参数出现异常");
		}

		ChangePasswordData data = new ChangePasswordData();
		// Uses the current sid, so a session must already exist.
		data.setSid(GlobalVars.currentSid);
		data.setNewPassword(newUrcPassword);
		data.setOldPassword(oldUrcPassword);
		data.setEncrypt(1);
		return data;
	}

	/**
	 * 游戏老账号登录
	 * 
	 * @return 登录结果
	 */
	private static synchronized SdkResponse gameLogin(LoginVo loginVo) {
		// Asks the game itself to check its own account through callback code 1. The game answers
		// with a Bundle holding loginResult and sid, and a null Bundle falls through to the
		// generic failure.
		SdkResponse res = null;
		Bundle param = new Bundle();
		param.putString("gameAccount", loginVo.getAccount());
		param.putString("password", loginVo.getPassword());

		Bundle resultBundle = (Bundle) CoreDispatcher
				.getInstance()
				.getSdkCallbackListener()
				.callback(1, param);

		if (resultBundle != null) {
			GameLoginResult gameLoginResult = new GameLoginResult();
			gameLoginResult.setCode(resultBundle.getInt("loginResult"));
			gameLoginResult.setSid(resultBundle.getString("sid"));
			Logger.log(
					TAG,
					"gameLogin",
					"使用游戏老账号进行登录，游戏传入登录结果是：code = "
							+ gameLoginResult.getCode());

			String sid = gameLoginResult.getSid();

			// Mapping: -203, -202 and 99 become -5; -201 and 102 become 102. Code 0 with a sid is
			// checked by the server. Any other code, or code 0 without a sid, reaches the generic
			// failure below.
			switch (gameLoginResult.getCode()) {
			case -203:// 其他原因，导致登录失败
				PromptController.hidePrompt();
				return SdkResponse.withCode(-5,
						"\u5176\u4ed6\u539f\u56e0\u5bfc\u81f4\u767b\u5f55\u5931\u8d25");
			case -202: // 网络错误，请稍后再试
				PromptController.hidePrompt();
				return SdkResponse.withCode(-5,
						"\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			case -201: // 账号密码错误
				PromptController.hidePrompt();
				return SdkResponse
						.withCode(
								102,
								"\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
			case 0:
				// Code 0 alone is not enough: the game's sid is sent to ucid.bind.verify, and only
				// a successful reply counts as logged in.
				if (sid != null && sid.length() > 0) {
					// 需要再请求一次sdkserver校验sid，校验sid有效的话，才认为登录成功
					UcidVerifyData ucidVerifyData = new UcidVerifyData();
					ucidVerifyData.setSid(sid);
					loginRequest = new HttpWorker2();
					res = loginRequest.postSync(
							"ucid.bind.verify", ucidVerifyData,
							AppConfig.moduleVersion);
					loginRequest = null;
					if (res.isSuccess()) {
						JSONObject jsonObj = res.getData();

						// All five keys are required; a missing one logs the JSON and falls
						// through to the generic failure.
						try {
							String nsid = jsonObj.getString("sid");
							int timeout = jsonObj.getInt("timeout");
							String gameName = jsonObj.getString("gameName");
							int ucid = jsonObj.getInt("ucid");
							String ucPassword = jsonObj.getString("password");
							startSessionTimer(nsid, timeout);
							CaptchaManager.start();
							GlobalVars.nickname = loginVo.getAccount();
							GlobalVars.ucid = ucid;
							GlobalVars.gameName = gameName;
							Bundle bundle = new Bundle();
							bundle.putInt("ucid", GlobalVars.ucid);
							CoreDispatcher
									.getInstance()
									.getSdkCallbackListener()
									.callback(4, bundle);
							boolean isRandomPassword;

							// 判断密码是否是系统后台传回来的随机密码
							if (!StringUtils.isStaticPassword(ucPassword)) {
								isRandomPassword = true;
							} else {
								isRandomPassword = false;
							}

							if (isRandomPassword) {
								GlobalVars.isRandomPassword = true;
								GlobalVars.randomPassword = ucPassword;
							} else {
								GlobalVars.isRandomPassword = false;
								GlobalVars.randomPassword = "";
							}

							// ucAccount becomes the ucid as text, because this user signed in with
							// a game account rather than a ucid name.
							GlobalVars.curLoginVo = loginVo;
							// 设置用户帐号，在sid刷新失败重试时用到
							GlobalVars.ucAccount = String
									.valueOf(GlobalVars.ucid);
							// 保存登陆记录
							saveGameUserRecord(loginVo, ucid, ucPassword,
									isRandomPassword);

							SdkPreference.setUserAccountType(1);
							SdkPreference.setLastAccount(loginVo.getAccount());
							// The last ucid account is recorded as the ucid text, matching the key
							// used in saveGameUserRecord.
							SdkPreference.setLastLoginUcAccount(String.valueOf(ucid));

							if (SdkPreference.isLoggedOut()) {
								SdkPreference.setLoggedOut(false);
							}

							// 记录全局的状态
							GlobalVars.loginSucceeded = true;
							// 标记为非游客登录
							GlobalVars.isGuest = false;

							// Always notifies the game, regardless of the caller's shouldNotifyCp.
							handleLoginFlags(res, null, true);
							Logger.log(TAG, "gameLogin", "校验sid状态成功！");
							return res;
						} catch (JSONException e) {
							// 解析错误
							Logger.log(TAG, "gameLogin", "json", jsonObj
									.toString(), null, 62,
									AppConfig.moduleVersion);
						}
					}
					Logger.log(TAG, "gameLogin", "校验sid状态请求失败，响应吗："
							+ res.getCode());
				}
				// Reached after a failed verify, a JSON error, or code 0 without a sid.
				break;
			case 102:
				PromptController.hidePrompt();
				return SdkResponse
						.withCode(
								102,
								"\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
			default:
				PromptController.hidePrompt();
				if (gameLoginResult.getCode() == 99) {
					return SdkResponse
							.withCode(
									-5,
									"\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
				}
				break;
			}
		}

		Logger.log(TAG, "gameLogin", "游戏账号登录失败，loginResult为空或者校验sid失败");
		// Shared fallback for every path that breaks out of the switch, and for a null result
		// Bundle.
		res = SdkResponse.ofRequest("");

		return res;
	}

	/**
	 * 手机帐户登录
	 * 
	 * @param loginVo
	 * @return
	 */

	private static synchronized SdkResponse mobileLogin(LoginVo loginVo,
			boolean shouldNotifyCp) {
		// 记录登录事件
		Logger.logEvent("lw.mobi.login", "", "");

		// Logs in with an SMS code. The captcha is passed as the LoginVo holds it, including an
		// empty one.
		MobileLoginData data = new MobileLoginData();
		data.setMobile(loginVo.getAccount());
		data.setSmsCode(loginVo.getSmsCode());
		data.setCaptcha(loginVo.getCaptcha());

		SdkResponse res;

		// 新建请求
		loginRequest = new HttpWorker2();
		// 开始请求
		res = loginRequest.postSync("ucid.user.smsCodeLogin", data,
				AppConfig.moduleVersion);
		// 释放请求
		loginRequest = null;

		Logger.log(TAG,
				"mobileLogin",
				"执行mobile登录，手机号：" + loginVo.getAccount() + ",登录结果："
						+ res.getCode() + ",登录响应码：" + res.getCode());

		if (res.isSuccess()) {
			Logger.logEvent("lw.mobi.login.succ", "", "");
			if (StringUtils.isNotEmpty(loginVo.getCaptcha())) {
				Logger.logEvent("captcha_smscode_login_success", "",
						"");
			}
			// 登录成功，不再需要后台登录
			needBackgroundLogin = false;
			if (SdkPreference.isLoggedOut()) {
				SdkPreference.setLoggedOut(false);
			}
			JSONObject jsonObj = res.getData();

			try {
				// applyLoginResponse stores curLoginVo, whose account type 3 sends backgroundLogin
				// to the ticket path.
				applyLoginResponse(loginVo, jsonObj);
				// The ticket from the response is saved as the type-3 credential, which
				// backgroundLogin later hands to ticketLogin.
				String ticket = jsonObj.optString("ticket");
				saveAccountHistory(loginVo.getAccount(), ticket,
						3);

				handleLoginFlags(res, loginVo.getAccount(), shouldNotifyCp);
			} catch (JSONException e) {
				// 解析错误
				Logger.log(TAG, "mobileLogin", "json", jsonObj.toString(),
						null, 62, AppConfig.moduleVersion);
			}
		} else {

			// Only a network error is rewritten to -5.
			if (res.getCode() == SdkResponse.CODE_NETWORK_ERROR) {
				res = SdkResponse
						.withCode(
								-5,
								"\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			}
		}

		return res;
	}

	/**
	 * 刷新登录
	 * 
	 */
	private static boolean refreshLogin() {
		// Returns true only for a successful response; null from backgroundLogin counts as false.
		SdkResponse res = null;

		RefreshLoginData data = new RefreshLoginData();
		data.setSid(GlobalVars.currentSid);
		// When an earlier background login failed with a retryable code, the refresh call is
		// skipped and the full login is retried directly.
		if (needBackgroundLogin) {
			res = backgroundLogin();
		} else {
			res = HttpWorker2.post("ucid.user.refreshLogin", data,
					AppConfig.moduleVersion);

			if (res.isSuccess()) {
				JSONObject jsonObj = res.getData();
				try {
					// A new sid and timeout restart the timer, replacing the one whose task is
					// running now.
					startSessionTimer(jsonObj.getString("sid"),
							jsonObj.getInt("timeout"));
				} catch (JSONException e) {
					// 解析错误
					Logger.log(TAG, "refreshLogin", "json",
							jsonObj.toString(), null, 62,
							AppConfig.moduleVersion);
				}
			} else if (res.isOk()) {
				Logger.log(TAG, "refreshLogin", "sid刷新失败，服务器返回sid失效。"
						+ " 无效的SID为" + GlobalVars.currentSid);
				// sid无效，执行后台登录
				res = backgroundLogin();
			} else {
				// A non-protocol response is logged once per process. needBackgroundLogin is
				// unchanged, so the next tick tries refreshing again.
				if (!refreshErrorLogged) {
					Logger.log(TAG, "refreshLogin", "sid刷新失败，不是SDK Server协议响应");
					refreshErrorLogged = true;
				}
			}
		}
		return res != null ? res.isSuccess() : false;
	}

	/**
	 * 
	 * @param timeoutSec
	 *            - 秒
	 */
	private static boolean needRefreshLogin(int timeoutSec) {
		// 现在时间与上次刷新sid时间之差
		long timeDiffMillis = System.currentTimeMillis() - lastSessionTime;
		// A negative difference means the clock moved backward, so refresh at once instead of
		// waiting.
		if (timeDiffMillis < 0) {
			// 如果时间差小于0，则由于更改了系统时间，需要执行刷新sid操作，返回真
			Logger.log(TAG, "needRefreshLogin", "时间差小于0，可能由于更改了系统时间，需要执行刷新sid操作");
			return true;
		} else {
			// 如果时间差大于有效时长-15分钟（预定时间）
			// 其中timeout的单位为秒，时间差单位为毫秒
			if (timeDiffMillis > timeoutSec * 1000 - 15 * 60 * 1000) {
				// Without a network the refresh is skipped and retried on the next tick.
				if (NetworkUtil.isNetworkAvailable(GlobalVars.context)) {
					// 如果处于联网状态
					// 执行刷新sid操作
					Logger.log(TAG, "needRefreshLogin", "达到预定时间，执行刷新sid操作");
					return true;
				} else {
					// 打印日志，并且返回假
					Logger.log(TAG, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
					Logger.warn(TAG, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
				}
			}
		}
		return false;
	}

	private static SdkResponse backgroundLogin() {
		Logger.log(TAG, "backgroundLogin", "执行后台登录");

		SdkResponse res = null;
		// Only ucid (0), mobile/ticket (3) and account type 301 logins can be replayed; anything
		// else, or no previous login, returns null.
		if (GlobalVars.curLoginVo == null
				|| !(GlobalVars.curLoginVo.getAccountType() == 0
						|| GlobalVars.curLoginVo.getAccountType() == 3 || GlobalVars.curLoginVo
						.getAccountType() == 301)) {
			Logger.log(TAG, "backgroundLogin", "不满足后台登录条件，忽略后台登录。");
			// 不满足后台登录条件，返回
			return null;
		}
		if (GlobalVars.curLoginVo.getAccountType() == 0) {
			// 帐号登录，密码要从数据库中找回。
			String password = getSavedCredential(
					GlobalVars.curLoginVo.getAccount(),
					0);
			// No saved password means no replay is possible: the timer and captcha manager stop,
			// and 101 is returned without a request. This early return skips the
			// needBackgroundLogin update below.
			if (TextUtils.isEmpty(password)) {
				// 结束刷新定时器
				cancelRefreshTimer();

				// 密码为空
				// 安全验证计时器置位停止
				CaptchaManager.stop();
				return SdkResponse.withCode(101,
						"密码为空！");
			}
			// Changes the shared GlobalVars.curLoginVo in place and marks the request as a
			// background login; the game is not notified.
			GlobalVars.curLoginVo.setPassword(password);
			GlobalVars.curLoginVo.setLoginFrom(LoginData.LOGIN_FROM_BACKGROUND);
			res = ucLogin(1, GlobalVars.curLoginVo, false);
		} else if (GlobalVars.curLoginVo.getAccountType() == 3) {
			// 手机号登录，使用保存的ticket
			String ticket = getSavedCredential(
					GlobalVars.curLoginVo.getAccount(),
					3);
			// The same early stop as above, returning 140, when the saved ticket is missing.
			if (TextUtils.isEmpty(ticket)) {
				// 结束刷新定时器
				cancelRefreshTimer();

				// 安全验证计时器置位停止
				CaptchaManager.stop();
				return SdkResponse.withCode(140,
						"ticket 为空！");
			}
			GlobalVars.curLoginVo.setTicket(ticket);
			GlobalVars.curLoginVo.setLoginFrom(LoginData.LOGIN_FROM_BACKGROUND);
			res = ticketLogin(GlobalVars.curLoginVo, false);
		} else if (GlobalVars.curLoginVo.getAccountType() == 301) {
			// QQ 登录后台登录时使用保存的ticket

			String ticket = getSavedCredential(
					GlobalVars.curLoginVo.getAccount(), 301);
			// qqLogin clears the saved ticket on codes 10, 139 and 140, so after such a failure
			// this check stops later replays.
			if (TextUtils.isEmpty(ticket)) {
				// 结束刷新定时器
				cancelRefreshTimer();

				// 安全验证计时器置位停止
				CaptchaManager.stop();
				return SdkResponse.withCode(140,
						"ticket 为空！");
			}
			GlobalVars.curLoginVo.setTicket(ticket);
			GlobalVars.curLoginVo.setLoginFrom(LoginData.LOGIN_FROM_BACKGROUND);
			res = qqLogin(GlobalVars.curLoginVo, false);
		}

		// 添加异常处理
		if (res.getCode() != SdkResponse.CODE_SUCCESS) {
			// Codes 101, 139 and 140 mean the saved credential was refused, so refreshing stops
			// for good. Any other failure sets needBackgroundLogin, so the next due tick replays
			// the login instead of calling refreshLogin.
			switch (res.getCode()) {
			case 101:
			case 139:
			case 140:
				// 密码或票据错误，结束刷新定时器
				cancelRefreshTimer();

				// 安全验证计时器置位停止
				CaptchaManager.stop();
				break;
			default:
				needBackgroundLogin = true;
				break;
			}
		} else {
			needBackgroundLogin = false;
		}

		return res;
	}

	/**
	 * 票据登录
	 * 
	 * @param loginVo
	 * @return
	 */
	private static synchronized SdkResponse ticketLogin(LoginVo loginVo,
			boolean shouldNotifyCp) {
		// 记录登录事件
		Logger.logEvent("lw.mobi.login", "", "");

		// Replays a saved ticket. It shares the mobile login event name "lw.mobi.login".
		TicketLoginData data = new TicketLoginData();
		data.setAccount(loginVo.getAccount());
		data.setTicket(loginVo.getTicket());
		data.setCaptcha(loginVo.getCaptcha());

		SdkResponse res;

		loginRequest = new HttpWorker2();
		// 开始请求
		res = loginRequest.postSync("ucid.user.ticketLogin", data,
				AppConfig.moduleVersion);
		// 释放请求
		loginRequest = null;

		Logger.log(TAG,
				"ticketLogin",
				"执行ticket登录，账号：" + loginVo.getAccount() + ",登录结果："
						+ res.getCode() + ",登录响应码：" + res.getCode());

		if (res.isSuccess()) {
			Logger.logEvent("lw.mobi.login.succ", "", "");
			if (StringUtils.isNotEmpty(loginVo.getCaptcha())) {
				Logger.logEvent("captcha_ticket_login_success", "",
						"");
			}
			// 登录成功，不再需要后台登录
			needBackgroundLogin = false;

			if (SdkPreference.isLoggedOut()) {
				SdkPreference.setLoggedOut(false);
			}
			JSONObject jsonObj = res.getData();

			try {
				// The ticket just used is saved again under the LoginVo's own account type, 3 when
				// replayed by backgroundLogin.
				applyLoginResponse(loginVo, jsonObj);
				saveAccountHistory(loginVo.getAccount(), loginVo.getTicket(),
						loginVo.getAccountType());
				handleLoginFlags(res, loginVo.getAccount(), shouldNotifyCp);
			} catch (JSONException e) {
				// 解析错误
				Logger.log(TAG, "ticketLogin", "json", jsonObj.toString(),
						null, 62, AppConfig.moduleVersion);
			}
		} else {
			// On failure the prompt is hidden, and only a network error is rewritten to -5.
			PromptController.hidePrompt();
			if (res.getCode() == SdkResponse.CODE_NETWORK_ERROR) {
				res = SdkResponse
						.withCode(
								-5,
								"\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			}
		}

		return res;
	}

	/**
	 * 初始化checkLoginStateInvalidAccount
	 * 
	 * @param checkLoginStateInvalidAccount
	 */
	public static void setCheckLoginStateInvalidAccount(
			String checkLoginStateInvalidAccount) {
		// 不需要检查时直接返回
		if (!GlobalVars.isNeedToCheckLoginStateInvalid) {
			// Nothing is recorded unless checking is enabled. The first non-empty account wins,
			// and later calls are ignored once a value is set.
			return;
		}

		// 已经进行过初始化的不重新初始化
		if (!StringUtils.isEmpty(GlobalVars.checkLoginStateInvalidAccount)) {
			return;
		}

		// 为null 或 "" 时不进行初始化
		if (!StringUtils.isNotEmpty(checkLoginStateInvalidAccount)) {
			return;
		}

		// 使用新的账号进行初始化
		GlobalVars.checkLoginStateInvalidAccount = checkLoginStateInvalidAccount;
	}

	/**
	 * 从ucidHistory中获取account指定的记录
	 * 
	 * @param account
	 * @return
	 */
	private static UcAccount findUcidRecord(String account) {

		// Same lookup as getUcidRecord, used internally by the login and save paths.
		UcAccountStore db = AccountStores.ucAccountStore();
		UcAccount profile = db.findByAccount(account);
		if (profile != null)
			return profile;
		return null;
	}

	private static synchronized SdkResponse qqLogin(LoginVo loginVo,
			boolean shouldNotifyCp) {
		// Sends the token and ticket held by the LoginVo; no account name is sent.
		SdkResponse res;

		ThirdPartyLoginData data = new ThirdPartyLoginData();
		data.setToken(loginVo.getToken());
		data.setTicket(loginVo.getTicket());

		// 新建请求
		loginRequest = new HttpWorker2();
		// 开始请求
		res = loginRequest.postSync("ucid.user.qqLogin", data,
				AppConfig.moduleVersion);
		// 释放请求
		loginRequest = null;

		Logger.log(TAG,
				"qqLogin",
				"执行qq号登录，登录结果："
						+ res.getCode() + ",登录响应码：" + res.getCode());

		if (res.isSuccess()) {
			// 登录成功，不再需要后台登录
			needBackgroundLogin = false;

			if (SdkPreference.isLoggedOut()) {
				SdkPreference.setLoggedOut(false);
			}
			JSONObject jsonObj = res.getData();

			try {
				// Preferences are written before applyLoginResponse, so they stay updated even if
				// a later required key throws JSONException.
				SdkPreference.setUserAccountType(301);
				SdkPreference.setQqAccessToken(loginVo.getToken());
				SdkPreference.setQqLoginTicket(jsonObj.optString("ticket"));
				SdkPreference.setQqLoginNickName(jsonObj.optString("nickName"));
				// The account becomes the ucid as text, 0 when missing, so curLoginVo and
				// ucAccount refer to the ucid from here on.
				loginVo.setAccount(String.valueOf(jsonObj.optInt("ucid")));
				applyLoginResponse(loginVo, jsonObj);
				handleLoginFlags(res, null, shouldNotifyCp);
			} catch (JSONException e) {
				// 解析错误
				Logger.log(TAG, "qqLogin", "json", jsonObj.toString(),
						null, 62, AppConfig.moduleVersion);
			}
		} else {
			PromptController.hidePrompt();
			// Codes 10, 139 and 140 erase the stored ticket, so getSavedCredential returns "" and
			// later background logins stop with 140.
			if (res.getCode() == 10
					|| res.getCode() == 139
					|| res.getCode() == 140) {
				// ticket失效，删除本地存储的QQ登录ticket
				SdkPreference.setQqLoginTicket("");
			}

			// Only a network error is rewritten to -5; other failures keep the server response.
			if (res.getCode() == SdkResponse.CODE_NETWORK_ERROR) {
				// 网络错误
				res = SdkResponse
						.withCode(
								-5,
								"\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			}
		}

		return res;
	}
}
