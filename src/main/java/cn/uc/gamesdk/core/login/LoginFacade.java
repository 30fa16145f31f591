/*
 * Decides how the SDK logs a user in each time login() is called. It first resets any earlier
 * session and blocks re-entry, then picks QQ, UC account, SMS or ticket login from saved
 * preferences and account history. Each route either opens a manual login screen, through the
 * widget intent or the standard LoginGuard page, or starts an auto login on a background thread
 * that calls LoginController.login with saved credentials. While that thread runs, a countdown on
 * the main handler holds processAutoLoginResult on autoLoginLock until the countdown ends or is
 * cancelled. The result then leads to a password change page, a not-open or invite code page, a
 * welcome prompt with success notification, or a fallback to manual login. All state is static and
 * shared across threads, including the countdown flag, the cancel flag and the callbacks installed
 * into LoginController.
 */
package cn.uc.gamesdk.core.login;

import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.global.FeatureSwitch;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.control.CaptchaManager;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.NotificationController;
import cn.uc.gamesdk.core.control.PromptController;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.model.UcAccount;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.login.layout.ChangePasswordPage;
import cn.uc.gamesdk.core.login.layout.RequestCallback;
import cn.uc.gamesdk.core.login2.LoginData;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.view.dialog.DialogUtils;
import cn.uc.gamesdk.core.tip.PromptView;
import cn.uc.gamesdk.core.ui.LoadingDialog;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.global.UniversalCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 控制登录流程，包含登录类型选择,自动登录,以及不同类型手动登录界面的判断逻辑
 */
public class LoginFacade {
    private static final String TAG = "LoginFacade";

    //是否进行自动登录（用于自动登录倒计时）
    private static boolean canProceedAutoLogin = true;
    //自动登录倒计时 Timer
    private static Timer loginPromptTimer = null;
    /**
     * The task and the timer are created together on the main handler and cleared together in
     * cancelAutoLoginElapse, so both are null while no countdown is pending.
     */
    private static TimerTask loginPromptTask = null;

    // SwitchManualLogin 类型的回调
    private static UniversalCallback<Object> ticketSwitchCallback = new UniversalCallback<Object> () {

        // Installed as LoginController.loginCallback by the ticket and QQ auto logins; whatever
        // code or data it receives, it falls back to the ticket manual screen (type 3).
        @Override
        public void callback(Integer code, Object data) {
            switchToManualLogin(3);
        }
        
    };
    /**
     * Counterpart installed by UC auto login; it ignores its arguments and routes to the UC manual
     * screen (type 6).
     */
    private static UniversalCallback<Object> ucSwitchCallback = new UniversalCallback<Object> () {
        
        @Override
        public void callback(Integer code, Object data) {
            switchToManualLogin(6);
        }
        
    };
    
    // 取消登录
    private static boolean loginCancelled = false;
    
    // 自动登录时，用于等待倒计时结束的锁
    private static Object autoLoginLock = new Object();
    /**
     * Replaced on each processAutoLoginResult call; invoking it notifies autoLoginLock and wakes a
     * worker thread waiting for the countdown. cancelAutoLoginWait uses it once and then clears
     * it, so a second release does nothing.
     */
    private static UniversalCallback<Boolean> autoLoginCallback = null;
    /**
     * Registered as LoginController.pendingCallback by every auto login path, so the not-open page
     * can be opened from the login call.
     */
    private static UniversalCallback<Object> gameNotOpenCallback = new UniversalCallback<Object>() {
        @Override
        public void callback(Integer code, Object data) {
            showGameNotOpen();
        }
    };
    /**
     * Registered as LoginController.loginResultCallback by every auto login path to open the
     * invite code page.
     */
    private static UniversalCallback<Object> alphaCodeCallback = new UniversalCallback<Object>() {
        @Override
        public void callback(Integer code, Object data) {
            showAlphaCode();
        }
    };

    /**
     * 登录管理入口<br>
     * 实际需要的是查看是否有登录类型标识，有的话展示对应登录界面<br>
     * 首次登陆或未找到登录类型时，判断是用UC账号登陆还是用短信登录<br>
     * 此方法供SDK内部使用<br>
     */
    public static void login() {
        // Entry point for the SDK itself: it clears a finished session if one exists, applies the
        // re-entry guard, then hands the choice of route to loginSwitch.
        EventTracker.track("LW_CALL_LOGIN");

        // 如果已经登陆成功，再次调用登陆清除登陆状态
        if(GlobalVars.loginSucceeded){
            // A repeated call after a successful login drops the session id, the refresh timer,
            // captcha polling and notifications, so the new attempt starts from a logged-out
            // state.
            GlobalVars.currentSid="";
            GlobalVars.loginSucceeded = false;
            LoginController.cancelRefreshTimer();
            CaptchaManager.stop();
            NotificationController.release();
        }

        // 避免多次触发登录
        if (GlobalVars.isInLogining) {
            // While a login or a prompt is already active the call is only logged and tracked, and
            // no new flow starts.
            Logger.log(TAG, "login", "aborted: already in logining");
            EventTracker.track("LW_IS_IN_LOGINING");
        } else if (GlobalVars.isPrompting) {
            Logger.log(TAG, "login", "aborted: already in prompting");
            EventTracker.track("LW_IS_PROMPTING");
        } else {
            // The flag is raised before loginSwitch so a second login() arriving during the flow
            // is rejected by the checks above.
            GlobalVars.isInLogining = true;
            DialogUtils.setLoggingIn(true);

            loginSwitch();
        }
    }
    
    /**
     * 设置登录取消
     * 
     * @param isCancelled
     */
    public static synchronized void setLoginCancelled(boolean isCancelled) {
        loginCancelled = isCancelled;
    }

    /**
     * Stops a pending countdown and releases any worker waiting on autoLoginLock; with no
     * countdown running it only resets the flag and releases a waiter if one is registered.
     */
    public static synchronized void cancelAutoLoginElapse() {
        Logger.log(TAG, "cancelAutoLoginElapse", " 取消自动登录倒计时 ");
        if (loginPromptTask != null) {
            loginPromptTask.cancel();
        }
        if (loginPromptTimer != null) {
            loginPromptTimer.cancel();
            loginPromptTask = null;
            loginPromptTimer = null;
        }
        // Set before the waiter is released so processAutoLoginResult, whether woken now or
        // reaching the lock later, does not wait again.
        canProceedAutoLogin = true;

        LoginFacade.cancelAutoLoginWait();
    }

    /**
     * qq登录
     */
    private static void loginByQq(final int loginType) {
        // Same decision as the UC and ticket routes: a forced manual flag wins, otherwise the
        // saved auto-login state chooses between auto and manual login.
        String desc = "调用QQ号登录";
        Logger.log(TAG, "qqLogin", desc);
        
        /**
         * 是否强制显示登录页面
         * true:显示
         */
        boolean forceShowLogin =  SdkPreference.isForceShowLogin();
        if(forceShowLogin){
            //qq手动登录
            qqManualLogin(loginType);
        }else{
            //是否自动登录状态
            boolean isAutoLogin = SdkPreference.isAutoLoginState();
            if(isAutoLogin){
                qqAutoLogin(loginType);
            }else{
                qqManualLogin(loginType);
            }
        }
    }

    /**
     * 自动登录后续处理逻辑
     *
     * @param loginType
     * @param autoLoginResponse
     */
    private static void processAutoLoginResult(final int loginType, final SdkResponse autoLoginResponse) {
        // Runs on the worker thread started by an auto login, because it may block on
        // autoLoginLock; all dialog work is therefore posted to globalHandler.
        String desc = "process autoLogin result";
        Logger.log(TAG, "processAutoLoginResult", desc);

        // Created before any wait so the countdown task or cancelAutoLoginElapse can wake this
        // thread through cancelAutoLoginWait.
        autoLoginCallback = new UniversalCallback<Boolean>() {
            @Override
            public void callback(Integer code, Boolean data) {
                // 解除阻塞
                synchronized (autoLoginLock) {
                    autoLoginLock.notify();
                }
            }
        };

        // A null response is only logged: no dialog change, report or fallback follows, though the
        // cancel flag is still reset at the end.
        if (null == autoLoginResponse) {
            Logger
                    .log(TAG, "autoLoginFurtherTreatment", "unknown", "未知异常", null,
                            3, AppConfig.moduleVersion);
        } else if (GlobalVars.loginSucceeded) {
            // Success is judged from GlobalVars.loginSucceeded rather than from the response code.
            synchronized (autoLoginLock) {
                // 倒计时未结束时，等待倒计时结束
                if (!canProceedAutoLogin) {
                    // Waits only while the countdown is still running; with a 3 s countdown and a
                    // 1 s server reply, the thread sleeps about 2 s until the timer task releases
                    // it. An interrupt is logged and the flow continues as if released.
                    try {
                    	autoLoginLock.wait();
                    } catch (InterruptedException e) {
                        Logger
                                .log(TAG, "autoLoginFurtherTreatment", "INNER",
                                        "线程等待操作失败", e, 3, AppConfig.moduleVersion);
                    }
                }

                // A cancel during the countdown discards the successful login instead of notifying
                // the game.
                if (!loginCancelled) {
                    LoadingDialog.cancelPending();
                    // The loading dialog is dismissed on the main thread because this method runs
                    // on the worker thread.
                    GlobalVars.globalHandler.post(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.dismiss();
						}
					});
                    // 随机密码登录成功后，检查是否需要修改密码
                    if (GlobalVars.isRandomPassword && !PasswordUpdateConfig.isPasswordUpdateSkipped() && GlobalVars.isUsingLoginWidget) {
                        decidePasswordUpdate(autoLoginResponse);
                    } else {
                        handleLoginSuccess(autoLoginResponse);
                    }
                } else {
                    // Clearing sid, ucid and the success flag, and stopping the refresh timer and
                    // captcha, undoes the login so no session stays active.
                    GlobalVars.currentSid = "";
                    GlobalVars.ucid = 0;
                    GlobalVars.loginSucceeded = false;
                    LoginController.cancelRefreshTimer();
                    CaptchaManager.stop();
                }

                // Reported inside the lock for both a kept and a discarded success.
                reportAutoLoginResult(autoLoginResponse);
            }

        } else {
            // Failure path: a cancelled attempt is only tracked; otherwise the dialog is closed
            // and the response code picks the fallback.
            if (!loginCancelled) {
                EventTracker.track("LW_LOGIN_FAIL");

                LoadingDialog.cancelPending();
                GlobalVars.globalHandler.post(new Runnable() {
					
					@Override
					public void run() {
						LoadingDialog.dismiss();
					}
				});

                // Codes 13 (too frequent), 12 (captcha error), 139, 140 and 102 set the
                // force-manual preference, so later logins also skip auto login.
                if (autoLoginResponse.getCode() == 13) {// 登录太频繁
                    ToastUtil.show("您登录过于频繁，请重新登录！");
                    SdkPreference.setForceShowLogin(true);
                    switchToManualLogin(loginType);
                } else if (autoLoginResponse.getCode() == 12) {
                    ToastUtil.show("验证码错误，请重新登录！");
                    SdkPreference.setForceShowLogin(true);
                    switchToManualLogin(loginType);
                } else if (autoLoginResponse.getCode() == 139 || autoLoginResponse.getCode() == 140){
                    ToastUtil.show(autoLoginResponse.getMessage());
                    SdkPreference.setForceShowLogin(true);
                    switchToManualLogin(loginType);
                } else if (autoLoginResponse.getCode() == SdkResponse.CODE_CANCELLED) {
                    // 不提示，也不进入手动登录
                } else if (autoLoginResponse.getCode() == 102) {
                    // 强制显示登录界面
                    ToastUtil.show(autoLoginResponse.getMessage());
                    SdkPreference.setForceShowLogin(true);
                    switchToManualLogin(loginType);
                } else {
                    // Any other code shows the server message and switches to manual once, without
                    // forcing manual for later logins.
                    ToastUtil.show(autoLoginResponse.getMessage());
                    switchToManualLogin(loginType);
                }
            } else {
                EventTracker.track("LW_LOGIN_FAIL_ERRCANCEL");
            }
            reportAutoLoginResult(autoLoginResponse);
        }
        // Reset after every result so the next auto login starts uncancelled; each worker thread
        // also clears it before calling LoginController.login.
        loginCancelled = false;
    }

    /**
     * The force threshold is checked first, so it wins when both are reached. Example: remind 3,
     * force 10: a random count of 5 opens the page with exhausted false, 10 opens it with
     * exhausted true, and 2 goes straight to success.
     */
    private static void decidePasswordUpdate(final SdkResponse autoLoginResponse) {
        Logger.log(TAG, "decisionsPasswordUpdate", String.format("LoginCount=%d,Remind=%d,Force=%d",
                SdkPreference.getRandomCount(),
                PasswordUpdateConfig.getRemindCount(),
                PasswordUpdateConfig.getForceCount()));

        if (SdkPreference.getRandomCount() >= PasswordUpdateConfig.getForceCount()) {
            ChangePasswordPage.setPasswordExhausted(true);
            jumpToPasswordUpdate(autoLoginResponse);
        } else if (SdkPreference.getRandomCount() >= PasswordUpdateConfig.getRemindCount()) {
            ChangePasswordPage.setPasswordExhausted(false);
            jumpToPasswordUpdate(autoLoginResponse);
        } else {
            handleLoginSuccess(autoLoginResponse);
        }
    }

    /**
     * 结束自动登录结果的等待
     */
    public static void cancelAutoLoginWait() {
        // Code -2 and true are passed but the callback ignores them; it only notifies the lock.
        if (null != autoLoginCallback) {
            autoLoginCallback.callback(-2, true);
            autoLoginCallback = null;
        }
    }
    
    /**
     * 进入单页面登陆入口
     * @param loginType
     */
    private static void enterLoginWidget(final int loginType) {
        // Widget mode does not start an activity itself: it packs the view type into an Intent
        // inside a Bundle and hands it to the host's SDK callback listener with code 0. Standard
        // mode ignores loginType and opens the generic login page.
        if (GlobalVars.isUsingLoginWidget) {
            Logger.log(TAG, "enterWidget", "登录进入“简版”登录界面");
            
            Bundle data = new Bundle();
            data.putString("from", "core");
            data.putInt("activity_work_type", LoginGuard.WORK_TYPE_LOGIN_WIDGET);
            data.putInt("login_view_type", loginType);
            
            Intent intent = new Intent();
            intent.putExtra("data", data);
            // NEW_TASK lets the activity start from a non-activity context; SINGLE_TOP reuses it
            // if it is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            Bundle callbackData = new Bundle();
            callbackData.putParcelable("intent", intent);
            
            CoreDispatcher.getInstance().getSdkCallbackListener()
                    .callback(0, callbackData);
        } else {
            Logger.log(TAG, "enterWidget", "登录进入“标准版”登录界面");
            LoginGuard.request("login", "", "", "login");
        }
    }

    /**
     * 去修改密码页面
     */
    private static void jumpToPasswordUpdate(final SdkResponse autoLoginResponse) {
        // Success is deferred: the game is told of the login only when the password page reports
        // success through the callback, and a failure sends no notification.
        Logger.log(TAG, "jumpToPasswordUpdate", "");
        EventTracker.track("LW_CHANGEPASSWORD_CALL");
        PromptController.hidePrompt();

        ChangePasswordPage.setResultCallback(new RequestCallback() {

            @Override
            public void onSuccess(SdkResponse response, LoginVo loginVo) {
                handleLoginSuccess(autoLoginResponse);
            }

            @Override
            public void onFailure(SdkResponse response, LoginVo loginVo) {
                // do nothing
            }
        });

        // Interaction mode is set before opening widget view type 7, the password page.
        GlobalVars.isLoginInteractionMode = true;
        enterLoginWidget(7);
    }

    /**
     * ticket登录流程，手动登陆
     * 
     */
    private static void ticketManualLogin(final int loginType) {
        // Manual ticket route; the view type passed in goes to the widget unchanged.
        Logger.log(TAG, "ticketManualLogin", "ticketManualLogin手动登录");
        EventTracker.track("LW_TICKET_MANUAL_LOGIN_CALL");
        Logger.logEvent("lw.mobi.init.pv", "S", "");

        // Without a login server URL from init, no screen is shown and the game receives NO_INIT
        // instead.
        String server = ServerUrls.getServerUrl("ucid");
        if (StringUtils.isEmpty(server)) {
            Logger.warn(TAG, "ticketManualLogin",
                    "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
            CpNotifier.notifyResult(UCGameSDKStatusCode.NO_INIT,
                    "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
        } else {
            //手机账号登录
            enterLoginWidget(loginType);
        }// end if(){}else{}
    }

    /**
     * 登陆成功的后续逻辑
     * @param autoLoginResponse
     */
    private static void handleLoginSuccess(final SdkResponse autoLoginResponse) {
        // Shared by the plain success path and the password page callback.
        EventTracker.track("LW_LOGIN_SUCC");
        // When processPageJump opens the not-open or invite page, success is not reported here;
        // SUCCESS followed by LOGIN_EXIT is sent only for an ordinary login.
        if (!processPageJump(autoLoginResponse)) {
            changeToWelcomePrompt();
            CpNotifier.notifyResult(UCGameSDKStatusCode.SUCCESS, autoLoginResponse.getMessage());
            CpNotifier.notifyResult(UCGameSDKStatusCode.LOGIN_EXIT, "登录退出");
            LoginConfig.clear();
        }
        // The notifier is reset in both cases.
        CpNotifier.reset();
    }

    /**
     * qq登录流程，手动登陆
     * 
     * @param loginType
     */
    private static void qqManualLogin(final int loginType) {
        // Same URL check and widget entry as ticketManualLogin, without its tracking events.
        Logger.log(TAG, "qqManualLogin", "qqManualLogin手动登录");

        String server = ServerUrls.getServerUrl("ucid");
        if (StringUtils.isEmpty(server)) {
            Logger.warn(TAG, "qqManualLogin",
                    "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
            CpNotifier.notifyResult(UCGameSDKStatusCode.NO_INIT,
                    "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
        } else {
            //手机账号登录
            enterLoginWidget(loginType);
        }// end if(){}else{}
    }

    /**
     * 在自动登录中，处理未开服，内测界面跳转
     * 
     * @param autoLoginResponse
     * @return 运行结果（顺利处理，外界不再需要进行其他动作，返回true，反之false）
     */
    private static boolean processPageJump(final SdkResponse autoLoginResponse) {
        // Returns true only when it has opened a page, telling handleLoginSuccess to skip the
        // success notification.
        String desc = "在自动登录中，处理未开服，内测页面跳转";
        Logger.log(TAG, "processPageJump", desc);
        JSONObject data = null;
        boolean isAlpha = false;

        // A null response or one without data returns false, so the caller treats it as an
        // ordinary success.
        if (null == autoLoginResponse) {
            Logger
                    .log(TAG, "processPageJump", "INNER", "autoLoginResponse == null",
                            null, 3, AppConfig.moduleVersion);
            return false;
        } else if ((data = autoLoginResponse.getData()) != null) {

            isAlpha = autoLoginResponse.isAlpha();

            // The not-open check runs first, so a game that is both not open and in alpha shows
            // the not-open page.
            if (!autoLoginResponse.isOpenTest()) {// 未开服
                PromptController.hidePrompt();
                GlobalVars.isAlphaOrNotOpen = true;

                showGameNotOpen();
                return true;
            } else if (isAlpha) {// 内测

                PromptController.hidePrompt();

                GlobalVars.isAlphaOrNotOpen = true;
                showAlphaCode();
                return true;
                
            }
        }

        return false;
    }

    /**
     * qq自动登录
     * @param loginType
     */
    private static void qqAutoLogin(final int loginType) {
        // Auto login with the saved QQ token and ticket, account type 301.
        String desc = "qqAutoLogin自动登录";
        Logger.log(TAG, "qqAutoLogin", desc);
        
        String qqAccessToken = SdkPreference.getQqAccessToken();

        // Both the access token and the ticket must be saved; a missing one forces the manual
        // screen for this and later logins.
        if(StringUtils.isNotEmpty(qqAccessToken)){
            String ticket = SdkPreference.getQqLoginTicket();
            if(StringUtils.isNotEmpty(ticket)){
                // 将SwitchManualLogin回调接口注册到控制账号登陆的对象
                LoginController.loginCallback = LoginFacade.ticketSwitchCallback;
                // 如果未开服则跳转到未开服提示页面
                LoginController.pendingCallback = LoginFacade.gameNotOpenCallback;
                // The callbacks are installed on LoginController before the worker starts so it
                // can route failures and page jumps back here.
                LoginController.loginResultCallback = LoginFacade.alphaCodeCallback;

                // 自动登录，显示倒计时
                LoadingDialog.show(GlobalVars.context);
                PromptController.showQqLoginingPrompt(SdkPreference.getQqLoginNickName());
                // The countdown starts after the prompt is shown; processAutoLoginResult waits for
                // it before acting on a success.
                LoginFacade.startLoginingPromptTimer();
                
                // Marks the flow as non-interactive while the auto login runs.
                GlobalVars.isLoginInteractionMode = false;
                
                final LoginVo loginVo = new LoginVo();
                loginVo.setToken(qqAccessToken);
                loginVo.setAccountType(301);//账号类型
                loginVo.setTicket(ticket);
                
                // The network login runs off the main thread, and its result goes straight into
                // processAutoLoginResult on that same thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 初始化loginCanceled：开始自动登陆状态
                        LoginFacade.loginCancelled = false;
                        SdkResponse autoLoginResponse = LoginController.login(loginVo);
                        processAutoLoginResult(loginType, autoLoginResponse);
                    }// end run(){}
                }).start();
               
            }else{
                Logger.log(TAG, "qqAutoLogin","ticket为空时，强制进入手动登录界面");
                SdkPreference.setForceShowLogin(true);
                switchToManualLogin(loginType);
            }

        }else{
            Logger.log(TAG, "qqAutoLogin","access_token为空时，再次弹出登录页面");
            SdkPreference.setForceShowLogin(true);
            switchToManualLogin(loginType);
        }


    }

    /**
     * 自动登录状态上报PV统计
     * @param autoLoginResponse
     */
    private static void reportAutoLoginResult(
            final SdkResponse autoLoginResponse) {
        // Any code other than CODE_SUCCESS counts as failure, cancel included, and the duration
        // event is logged in every case. processAutoLoginResult never passes a null response here.
        switch (autoLoginResponse.getCode()) {
            case SdkResponse.CODE_SUCCESS:
                Logger.logEvent("autoLogin_succ", "", "");
                break;
            default:
                Logger.logEvent("autoLOGIN_fail", "", "");
                break;
        }
        Logger.logEvent("autoLogin_duration", "cost", "");
    }

    /**
     * 进入手动登录，取决于上一次是ticket还是UC登陆
     * 
     */
    private static void switchToManualLogin(int lastType) {
        // Only types 3 (ticket manual) and 6 (UC manual) open a screen; any other value is tracked
        // and logged but shows nothing.
        EventTracker.track("LW_SWITCH_MANUAL_LOGIN");

        Logger.log(TAG, "switchToManualLogin", "转换为手动登录，显示登录界面");
        switch (lastType) {
            case 3:
                ticketManualLogin(3);
                break;
            case 6:
                ucManualLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 登录流程转换入口
     */
    private static void loginSwitch() {
        // Picks the login route once per login() call.
        String desc = "根据登录类型调用登录";
        Logger.log(TAG, "loginSwitch", desc);

        // A preset default UCID skips type detection and goes straight to the UC manual screen.
        if (StringUtils.isNotEmpty(GlobalVars.defaultUcid)) {
        	ucManualLogin();
        } else {
            
            int lastType = getLastType();

            // A saved QQ account with a token takes priority over the type from getLastType, which
            // is still passed along.
            boolean isLastQqLogin = isLastQqLogin();
            if(isLastQqLogin){
                loginByQq(lastType);
            }else{
                // 6 is UC account login, 1 SMS and 3 ticket, the only three values getLastType
                // returns.
                switch (lastType) {
                    case 6:
                        Logger.logEvent("lw.uc.init.login", "S", "");
                        loginByUcAccount();
                        break;
                    case 1:
                        Logger.logEvent("lw.mobi.init.login", "S", "");
                        smsLogin();
                        break;
                    case 3:
                        Logger.logEvent("lw.mobi.init.login", "S", "");
                        ticketLogin();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * 根据首次登录类型和一系列选项评判属于以下哪一种类型：短信登录 、ticket登录、 UC登录
     * 
     * @return 最终登录类型标识
     */
    private static int getLastType() {
        // true 代表：首次登陆; false 代表：非首次登陆
        int type = 6;
        // First login means no saved account for the saved account type. Example: on a first login
        // with ticket history newer than UC history, SMS allowed and two history records, the
        // result is 3, and with no records 1; on a repeat login, saved type 3 gives 3 and any
        // other type gives 6.
        boolean isFirstLogin = isFirstLogin();

        // With disableSmsCode on, a first login goes to UC login rather than SMS or ticket.
        boolean isDisableSmsCode = FeatureSwitch.isSwitchOn("disableSmsCode");
        if (isFirstLogin) {// 首次登录
            if (isLastUcLoginInDb() || (isDisableSmsCode)) {
                // 最终使用UC登录
                type = 6;
            } else {
                // 是否已有登录账号
                if (AccountStores.historyStore().getRecords().size() > 0) {
                    // 使用手机号登录
                    type = 3;
                } else {
                    // 使用短信快速登陆
                    type = 1;
                }
            }
        } else {// 非首次登录
            if (isLastTicketLoginInPref()) {
                type = 3;
            } else {
                // 使用UC登录
                type = 6;
            }
        }

        Logger.log(TAG, "getLastType", "判断本次登录所使用的类型 = " + type);
        return type;
    }

    /**
     * UC账号登录
     * 
     */
    private static void loginByUcAccount() {
        // Chooses between UC auto and manual login from the force flag and the saved auto-login
        // state.
        String desc = "调用UC账号登录";
        Logger.log(TAG, "login", desc);
        /**
         * 是否强制显示登录页面
         * true:显示
         */
        boolean forceShowLogin =  SdkPreference.isForceShowLogin();
        if(forceShowLogin){
            //UC手动登录
            ucManualLogin();
        }else{
            //是否自动登录状态
            boolean isAutoLogin = SdkPreference.isAutoLoginState();
            if(isAutoLogin){
                ucAutoLogin();
            }else{
                ucManualLogin();
            }
        }
    }

    /**
     * 短信登录
     * 
     */
    private static void smsLogin() {
        // SMS login has no auto path; it always opens widget view type 1.
        EventTracker.track("LW_SMS_SEND_CALL");
        Logger.logEvent("lw.mobi.init.pv", "S", "");
        enterLoginWidget(1);
    }

    /**
     * ticket登录流程
     * 
     */
    private static void ticketLogin() {
        // Chooses between ticket auto and manual login the same way as loginByUcAccount.
        String desc = "调用ticket登录";
        Logger.log(TAG, "tickeLogin", desc);

        /**
         * 是否强制显示登录页面
         * true:显示
         */
        boolean forceShowLogin =  SdkPreference.isForceShowLogin();
        if(forceShowLogin){
            //手机号手动登录
            ticketManualLogin(3);
        }else{
            //是否自动登录状态
            boolean isAutoLogin = SdkPreference.isAutoLoginState();
            if(isAutoLogin){
                ticketAutoLogin();
            }else{
                ticketManualLogin(3);
            }
        }
    }

    /**
     * 判断数据库中保存的上一次是否为uc登录
     * 
     */
    private static boolean isLastUcLoginInDb() {
        // Strict comparison: equal last login times give false.
        boolean flag = AccountStores.historyStore().getLastLoginTime() < AccountStores.ucAccountStore()
                .getLastLoginTime() ? true : false;
        String desc = "判断数据库中保存的上一次是否为uc登录:" + flag;
        Logger.log(TAG, "isLastUCLoginInDb", desc);
        return flag;
    }

    /**
     * 判断首选项中保存的上一次是否为ticket 登录
     * 
     */
    private static boolean isLastTicketLoginInPref() {
        // Type 3 in preferences marks the last login as a ticket login.
        boolean flag = (SdkPreference.getUserAccountType() == 3) ? true
                : false;
        String desc = "判断首选项中保存的上一次登录是否为ticket登录 " + flag;
        Logger.log(TAG, "isLastTicketLoginInPref", desc);
        return flag;
    }

    /**
     * 判断首选项中保存的上一次是否为qq登录
     *
     */
    private static boolean isLastQqLogin() {
        boolean flag = false;
        // Both a saved type of 301 and a non-empty QQ token are required.
        if (SdkPreference.getUserAccountType() == 301
                && StringUtils.isNotEmpty(SdkPreference.getQqAccessToken())){
            flag = true;
            String desc = "首选项中保存的上一次登录是否为QQ登录 " ;
            Logger.log(TAG, "isLastQQLogin", desc);
        }

        return flag;
    }
    
    /**
     * 是否为首次登录<br>
     * 
     */
    private static boolean isFirstLogin() {
        // Uses the saved account type to look up the last account; an empty result counts as a
        // first login.
        int type = SdkPreference.getUserAccountType();
        boolean flag = StringUtils.isEmpty(SdkPreference
                .getLastAccountByType(type));
        String desc = "判断是否为首次登录 isFirstLogin=" + flag;
        Logger.log(TAG, "isFirstLogin", desc);
        return flag;
    }

    /**
     * ticket登录流程，自动登陆
     * 
     */
    private static void ticketAutoLogin() {
        // Auto login with the saved account and its stored ticket, account type taken from
        // preferences.
        String desc = "ticketAutoLogin自动登录";
        Logger.log(TAG, "ticketAutoLogin", desc);
        EventTracker.track("LW_TICKET_AUTO_LOGIN_CALL");
        
        int accountType = SdkPreference
                .getUserAccountType();
        String account = SdkPreference
                .getLastAccountByType(accountType);
        if (StringUtils.isNotEmpty(account)) {
            // The stored ticket is looked up for the account with credential kind 3.
            String ticket = LoginController.getSavedCredential(
                    account, 3);
            if (StringUtils.isNotEmpty(ticket)) {
                // 将SwitchManualLogin回调接口注册到控制账号登陆的对象
                LoginController.loginCallback = ticketSwitchCallback;
                // 如果未开服则跳转到未开服提示页面
                LoginController.pendingCallback = gameNotOpenCallback;
                LoginController.loginResultCallback = alphaCodeCallback;

                // 自动登录，显示倒计时
                LoadingDialog.show(GlobalVars.context);
                PromptController.showLoginingPrompt(account);
                LoginFacade.startLoginingPromptTimer();
                
                GlobalVars.isLoginInteractionMode = false;
                
                final LoginVo loginVo = new LoginVo();
                loginVo.setAccount(account);
                loginVo.setAccountType(accountType);
                loginVo.setTicket(ticket);
                // Marks the request as an automatic login.
                loginVo.setLoginFrom(LoginData.LOGIN_FROM_AUTO);
                
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 初始化loginCanceled：开始自动登陆状态
                        LoginFacade.loginCancelled = false;
                        SdkResponse autoLoginResponse = LoginController.login(loginVo);
                        // Type 3 is passed so failures return to the ticket manual screen.
                        processAutoLoginResult(3,autoLoginResponse);
                    }// end run(){}
                }).start();
               
            } else {
                desc = "ticket为空时，强制进入手动登录界面";
                Logger.log(TAG, "ticketAutoLogin", desc);
                SdkPreference.setForceShowLogin(true);
                switchToManualLogin(3);
            }
        } else {
            // With no saved account the auto path cannot run, so manual login is forced.
            desc = "防止第一次登录，未注册账号的情况下登录，再次弹出登录页面";
            Logger.log(TAG, "ticketAutoLogin", desc);
            SdkPreference.setForceShowLogin(true);
            switchToManualLogin(3);
        }
    }

    /**
     * UC登录流程，手动登录
     * 
     */
    private static void ucManualLogin() {
        // Opens the UC manual screen after the same server URL check as the other manual routes.
        String desc = "ucManualLogin手动登录";
        Logger.log(TAG, "ucManualLogin", desc);
        EventTracker.track("LW_UC_MANUAL_LOGIN_CALL");
        Logger.logEvent("lw.uc.init.pv", "S", "");

        String server = ServerUrls.getServerUrl("ucid");
        if (StringUtils.isEmpty(server)) {
            desc = "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！";
            Logger.warn(TAG, "login(gameuser)", desc);
            CpNotifier.notifyResult(UCGameSDKStatusCode.NO_INIT, "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
        } else {
            //对GlobalVars.defaultUcid赋值
            String tempAccount = SdkPreference.getLastLoginUcAccount();
            // Remembers the last UC account as the default UCID unless one is already set;
            // loginSwitch then goes straight to UC manual login on later calls.
            if (StringUtils.isNotEmpty(tempAccount) && StringUtils.isEmpty(GlobalVars.defaultUcid)) {
                GlobalVars.defaultUcid = tempAccount;
            }

            enterLoginWidget(6);
        }
    }

    /**
     * UC登录流程，自动登录
     * 
     */
    private static void ucAutoLogin() {
        // Auto login with the saved account and its stored password; each failed precondition
        // forces the UC manual screen.
        String logMsg = "自动登录";
        Logger.log(TAG, "ucAutoLogin", logMsg);
        EventTracker.track("LW_UC_AUTO_LOGIN_CALL");
        
        final int accountType = SdkPreference
                .getUserAccountType();
        final String account = SdkPreference
                .getLastAccountByType(accountType);

        // 未注册账号的情况下登录，用户属性为null，所以要首先添加判断
        if (StringUtils.isNotEmpty(account)) {
            // An account that needs a captcha cannot log in unattended, so the manual screen is
            // forced.
            if (LoginController.isNeedCaptcha(account)) {
                // UI显示登录页面
                SdkPreference.setForceShowLogin(true);
                switchToManualLogin(6);
            } else {
                UcAccount userAccount = LoginController
                        .getUcidRecord(account);
                String password = "";
                // A missing record counts as an empty password and falls through to manual login.
                if (userAccount == null) {
                    password = "";
                } else {
                    password = userAccount.getPassword();
                }
                // A non-empty password can only come from a non-null record, so userAccount is
                // non-null below.
                if (StringUtils.isNotEmpty(password)) {
                    // 有密码才尝试自动登录
                    LoginController.setCheckLoginStateInvalidAccount(account);
                    // A login state judged invalid from the saved last login time forces manual
                    // login instead.
                    if (!LoginController.isLoginStateInvalid(userAccount.getLastLoginTime(), account)) {
                            GlobalVars.isNeedToCheckLoginStateInvalid = false;

                            String uiTitle = "";

                            // 将SwitchManualLogin回调接口注册到控制账号登陆的对象
                            LoginController.loginCallback = ucSwitchCallback;
                            // 如果未开服则跳转到未开服提示页面
                            LoginController.pendingCallback = gameNotOpenCallback;
                            LoginController.loginResultCallback = alphaCodeCallback;

                            Logger.logEvent("autoLogin_duration", "enter", "");
                            LoadingDialog.show(GlobalVars.context);

                            // Account type 1 shows the unnamed prompt; others show the account
                            // text before the first '#', so 'player#2' shows 'player'.
                            if(accountType==1){
                                PromptController.showUnnamedLoginingPrompt();
                                LoginFacade.startLoginingPromptTimer();
                            } else {
                                uiTitle = account.split("#")[0];
                                PromptController.showLoginingPrompt(uiTitle);
                                LoginFacade.startLoginingPromptTimer();
                            }

                            GlobalVars.isLoginInteractionMode = false;

                            final LoginVo loginVo = new LoginVo();
                            loginVo.setAccount(account);
                            loginVo.setAccountType(accountType);
                            loginVo.setPassword(password);
                            loginVo.setRememberPwd(true);
                            loginVo.setSecurityType(1);
                            loginVo.setLoginFrom(LoginData.LOGIN_FROM_AUTO);

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // 初始化loginCanceled：开始自动登陆状态
                                    LoginFacade.loginCancelled = false;
                                    SdkResponse autoLoginResponse =
                                        LoginController.login(loginVo);
                                    // Type 6 routes failures to the UC manual screen.
                                    processAutoLoginResult(6,
                                            autoLoginResponse);
                                }// end run(){}
                            }).start();
                    } else {
                        SdkPreference.setForceShowLogin(true);
                        switchToManualLogin(6);
                    }
                } else {
                    // UI显示登录页面
                    SdkPreference.setForceShowLogin(true);
                    switchToManualLogin(6);
                }
            }

        } else {
            SdkPreference.setForceShowLogin(true);
            switchToManualLogin(6);
        }
    }

    /**
     * 启动loginingPrompt倒计时
     * 
     */
    private synchronized static void startLoginingPromptTimer() {
        // No countdown runs when user change is enabled or the prompt's max count is zero or less;
        // auto login may then proceed at once.
        String desc = " 启动 LoginingPrompt 倒计时";
        Logger.log(TAG, "startLoginingPromptTimer", desc);

        boolean enableUserChange = GlobalVars.gameParam
                .getFeatureSwitch().isEnableUserChange();
        final int elapseSeconds = PromptView.getMaxCount();
        if (enableUserChange || elapseSeconds <= 0) {
            desc = String.format("无效的倒计时长，autoLoginElapse = <%d>s", elapseSeconds);
            Logger.log(TAG, "startLoginingPromptTimer", desc);
            canProceedAutoLogin = true;
        } else {
            // Cleared before posting, so a result that arrives before the timer exists still
            // waits.
            canProceedAutoLogin = false;
            GlobalVars.globalHandler.post(new Runnable() {
				
				@Override
				public void run() {
		            loginPromptTask = new TimerTask() {
		                @Override
		                public void run() {
		                    canProceedAutoLogin = true;
		                    LoginFacade.cancelAutoLoginWait();
		                }
		            };
		            loginPromptTimer = new Timer();
		            // The delay is in milliseconds, so a max count of 5 gives 5000 ms; when it
		            // fires, the task allows proceeding and releases any waiter.
		            loginPromptTimer.schedule(loginPromptTask, elapseSeconds * 1000);
				}
			});
        }
    }

    /**
     * 将loginingPrompt变为welcomePrompt
     * 
     */
    private static void changeToWelcomePrompt() {
        // Chooses the welcome prompt from the saved account type and GlobalVars.ucAccount: type 1
        // unnamed, type 0 the part before '#', type 3 the full account, 301 the QQ nickname. Any
        // other combination, including type 0 or 3 with an empty account, is logged and gets the
        // fallback prompt.
        String desc = "将loginingPrompt变为welcomePrompt";
        Logger.log(TAG, "changeToWelcomePrompt", desc);
        int accountType = SdkPreference
                .getUserAccountType();
        String account = GlobalVars.ucAccount;
        if (1 == accountType) {
            PromptController.showUnnamedWelcomePrompt();
        } else if (accountType == 0
                && StringUtils.isNotEmpty(account)) {
            PromptController.showWelcomePrompt(account.split("#")[0]);
        } else if (3 == accountType
                && StringUtils.isNotEmpty(account)) {
            PromptController.showWelcomePrompt(account);
        }else if(301==accountType){
            PromptController.showQqWelcomePrompt(SdkPreference.getQqLoginNickName());
        } else {
            desc = "账户类型和账户信息对应不上，accountType == " + accountType
                    + "， account == " + account;
            Logger.log(TAG, "changeToWelcomePrompt", "unknown", desc, null,
                    3, AppConfig.moduleVersion);
            PromptController.showFallbackWelcomePrompt();
        }

    }

    /**
     * 跳转到未开服界面
     * 
     */
    private static void showGameNotOpen() {
        // Posted to the main handler because it may be reached from the worker thread; the flags
        // are set just before the page opens.
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                GlobalVars.isAlphaOrNotOpen = true;

                GlobalVars.isLoginInteractionMode = true;
                LoginGuard.request("game_not_open", "", "", "game_not_open");
            }
        });
    }

    /**
     * 跳转到邀请码界面
     * 
     */
    private static void showAlphaCode() {
        // Same main-thread posting and flags as showGameNotOpen, opening the invite code page
        // instead.
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                GlobalVars.isAlphaOrNotOpen = true;

                GlobalVars.isLoginInteractionMode = true;
                LoginGuard.request("alpha_code", "", "", "alpha_code");
            }
        });
    }
}
