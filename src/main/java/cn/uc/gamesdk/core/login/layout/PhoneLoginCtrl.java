/*
 * Runs a phone-number login flow inside a multi-page login widget by building layout configs for
 * three page kinds, creating LoginInputPage instances wired to this class's listeners, and moving
 * the shared currentWidget field between them. On the phone-entry page, submit sends an SMS code
 * on a worker thread; on success the flow switches to page type 2, where submit sends a login
 * through WidgetRequestCtrl with loginCallback. Page type 3 logs in with a credential saved for
 * the account, and sends an SMS code instead when none is saved. Server replies with certain codes
 * open a picture captcha through RegisterService, whose submit repeats the same request with the
 * captcha filled in. Handler messages 1 and 2 are sent around each request, and page switches made
 * from callbacks are posted to the handler.
 */
package cn.uc.gamesdk.core.login.layout;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.global.FeatureSwitch;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.control.CaptchaCtrl;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.ThirdPartyLoginController;
import cn.uc.gamesdk.core.control.UploadLogCtrl;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.pay.config.UpdateController;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.model.LoginHistory;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.login.RegisterService;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.core.captcha.CaptchaDialog;
import cn.uc.gamesdk.core.captcha.CaptchaType;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.ui.widget.config.Alignment;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginItem;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginRegistry;
import cn.uc.gamesdk.core.ui.widget.base.BaseLoginCtrl;
import cn.uc.gamesdk.core.ui.view.callback.ItemCallback;
import cn.uc.gamesdk.core.ui.layout.login.config.LoginLayoutConfig;
import cn.uc.gamesdk.core.ui.widget.login.LayoutManager;
import cn.uc.gamesdk.core.ui.account.LoginHistoryDialog;
import cn.uc.gamesdk.core.ui.account.LoginInputPage;
import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.global.UniversalCallback;
import cn.uc.gamesdk.service.CommonService;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号登录状态，负责管理相关的手机号登录 UI 以及业务逻辑
 */
public class PhoneLoginCtrl extends BaseLoginCtrl {
    private static final String LOG_TAG = "PhoneLoginCtrl";

    /**
     * Only passes the activity up; the page builders and LayoutManager.getController calls read it
     * back through the inherited activity field.
     */
    public PhoneLoginCtrl(Activity activity) {
        super(activity);
    }

    /**
     * 短信发送监听
     */
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        // Wired as the right-hand "resend" button of the code page (type 2). sendSmsCode starts
        // its own worker thread, so this outer thread only reads the phone field and hands off
        // with an empty captcha.
        @Override
        public void onClick(View v) {
            // 发送验证码
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If the current widget is not an input page, nothing is sent and no feedback
                    // is shown.
                    if (currentWidget instanceof LoginInputPage) {
                        String phone = (((LoginInputPage) currentWidget).getPhone());
                        sendSmsCode(phone, "");
                    }
                }
            }).start();
        }
    };
    /**
     * 界面重设监听
     */
    private KeyEvent.Callback inputKeyCallback = new KeyEvent.Callback() {
        // 返回当前页到上一页
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Every key-down is treated as back, whatever the keyCode. With no previous widget the
            // whole login UI is cleared, dismissed and closed; otherwise the current page is
            // dropped and the previous one is shown again.
            BaseWidget bw = getPreviousWidget();
            if (bw == null) {
                clearPage();
                dismiss();
                close();
            } else {
                // The page is reset and removed from the widget stack before currentWidget is
                // pointed at bw, so refreshPage renders the previous page and not the removed one.
                currentWidget.reset();
                removeWidget(currentWidget);
                currentWidget = null;
                currentWidget = bw;
                refreshPage();
            }
            // Returning false reports the key as not consumed to whoever dispatched it.
            return false;
        }

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
            return false;
        }
    };
    /**
     * 注册页结果回调监听
     */
    private UniversalCallback<Object> refreshCallback = new UniversalCallback<Object>() {
        @Override
        public void callback(Integer type, Object data) {
            // Whatever type and data the register page reports back, the phone layout is restored;
            // the arguments are ignored.
            restoreLayout();
        }
    };
    /**
     * 注册监听
     */
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker.track("LW_TO_REGISTER_LAYOUT_B");
            // Clickable is turned off for the whole switch so repeated taps do not open the
            // register page twice; it is turned back on below even when currentWidget is null.
            v.setClickable(false);
            Logger.logEvent("lw.uc.register.page.b", "", "");

            if (currentWidget != null) {
                clearPage();
                // Controller 4 is used only when it is a RegisterLayoutCtrl; any other result
                // leaves the screen cleared with nothing new shown.
                BaseLoginCtrl regPage = LayoutManager.getController(activity, 4);
                if (regPage instanceof RegisterLayoutCtrl) {
                    final RegisterLayoutCtrl regCtrl = (RegisterLayoutCtrl) regPage;
                    // The result callback must be set before the register page is shown, so that
                    // leaving it runs refreshCallback and brings this layout back.
                    regCtrl.setResultCallback(refreshCallback);
                    regCtrl.refreshPage();
                    // refreshCurrentPage is posted rather than called directly, so it runs on a
                    // later handler turn, after refreshPage has finished.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            regCtrl.refreshCurrentPage();
                        }
                    });
                }
            }
            v.setClickable(true);
        }
    };
    /**
     * 短信发送监听
     */
    private View.OnClickListener smsSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker.track("LW_SMS_SEND_B");
            // Submit handler of the phone-entry page. The number is not checked here; sendSmsCode
            // checks the 11-digit format on its worker thread.
            if (currentWidget instanceof LoginInputPage) {
                String phone = ((LoginInputPage) currentWidget).getPhone();
                sendSmsCode(phone, "");
            }
        }
    };
    /**
     * 短信登录监听
     */
    private View.OnClickListener smsLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker.track("LW_SMS_LOGIN_B");
            if (currentWidget instanceof LoginInputPage) {
                LoginInputPage currentPage = ((LoginInputPage) currentWidget);
                final String phone = currentPage.getPhone();
                String smsCode = currentPage.getSmsCode();
                // The first attempt always goes without a captcha (showCaptcha false);
                // loginCallback repeats it with a captcha when the server answers code 13.
                smsLogin(phone, smsCode, false);
            }
        }
    };
    /**
     * 免输密监听
     */
    private View.OnClickListener ticketLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker.track("LW_TICKET_LOGIN_B");
            if (currentWidget instanceof LoginInputPage) {
                final String phone = ((LoginInputPage) currentWidget).getPhone();
                // Submit handler of page type 3. ticketLogin chooses between a saved-credential
                // login and sending an SMS code.
                ticketLogin(phone, false);
            }
        }
    };
    /**
     * 登录回调请求
     */
    final RequestCallback loginCallback = new RequestCallback() {
        @Override
        public void onSuccess(final SdkResponse response, LoginVo loginVo) {
            // Only CODE_SUCCESS goes on to the open-test checks; any other code in a successful
            // reply just shows the server message and leaves the page as it is.
            switch (response.getCode()) {
                case SdkResponse.CODE_SUCCESS:
                    handler.sendEmptyMessage(2);

                    // The two flags pick one of three paths. Open and alpha leads to the
                    // alpha_code guard. Not open leads to game_not_open, whatever the alpha flag
                    // is. Open and not alpha is the only path that completes the login here.
                    boolean isOpen = response.isOpenTest();
                    boolean isAlpha = response.isAlpha();

                    // 内测校验
                    if (isOpen && isAlpha) {
                        GlobalVars.isAlphaOrNotOpen = true;
                        LoginGuard.request("alpha_code", "", "", "alpha_code");
                    }
                    // 未开放校验
                    else if (!isOpen) {
                        GlobalVars.isAlphaOrNotOpen = true;
                        LoginGuard.request("game_not_open", "", "", "game_not_open");
                    }
                    // 登录成功
                    else {
                        // On a completed login the notifier is sent LOGIN_EXIT and then reset,
                        // before log upload, the unzip check and the login config clear start.
                        CpNotifier.notifyResult(UCGameSDKStatusCode.LOGIN_EXIT, "登录退出");
                        CpNotifier.reset();

                        UploadLogCtrl.startUploadThread();

                        // 清空跳转页面信息
                        CommonService.currentNativeSourcePageInfo = null;
                        GlobalVars.isSdkShowing = false;

                        UpdateController.asyncCheckUnzip();

                        LoginConfig.clear();
                    }

                    // The captcha dialog is cancelled only when this request carried a captcha,
                    // that is, when it came from the dialog's submit. Page clearing and
                    // LayoutManager.reset below run on all three paths.
                    if (StringUtils.isNotEmpty(loginVo.getCaptcha())) {
                        CaptchaCtrl.cancelCaptcha();
                    }
                    clearPage();
                    LayoutManager.reset();
                    break;
                default:
                    // 其它错误码
                    ToastUtil.show(response.getMessage());
                    break;
            }
        }

        @Override
        public void onFailure(final SdkResponse response, final LoginVo loginVo) {
            Logger.log(LOG_TAG, "setLoginButtonClickListener",
                    "登录调用失败, onError，response = "
                            + (response != null ? response.toJson() : "response == null"));

            // Message 2 is queued at once. The rest of the handling is posted as a Runnable, so it
            // runs on the handler after that message.
            handler.sendEmptyMessage(2);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        final String account = loginVo.getAccount();
                        boolean fromCaptcha = loginVo.isFromCaptcha();
                        // For requests sent from the captcha dialog, codes 12, 13, CODE_NO_NETWORK
                        // and -5 keep the dialog open. Codes 12 and 13 also load a new captcha
                        // image, while no-network and -5 leave the dialog as it is. Any other code
                        // closes the dialog and restores the layout.
                        if (fromCaptcha) {
                            if (response.getCode() != 12
                                    && response.getCode() != 13
                                    && response.getCode() != SdkResponse.CODE_NO_NETWORK
                                    && response.getCode() != -5) {
                                CaptchaCtrl.cancelCaptcha();
                                restoreLayout();
                            } else if (response.getCode() == 12) {
                                CaptchaCtrl.refreshCaptcha(account, null);
                            } else if (response.getCode() == 13) {
                                CaptchaCtrl.refreshCaptcha(account, null);
                            }
                        } else if (response.getCode() == 13) {
                            handler.sendEmptyMessage(2);
                            clearPage();
                            // ticket 为空，说明要使用验证码登录
                            if (StringUtils.isNotEmpty(loginVo.getTicket())) {
                                ticketLogin(account, true);
                            } else {
                                smsLogin(account, loginVo.getSmsCode(), true);
                            }
                        }

                        // This chain runs after the one above, for requests with and without a
                        // captcha. For example, a captcha request that gets code 12 both refreshes
                        // the captcha and, since 12 is not 13, falls to the last branch and shows
                        // the server message.
                        if (response.getCode() == 137) {
                            ((LoginInputPage) currentWidget).setAccount("");
                            ToastUtil.show("验证码错误，请重新输入");
                        } else if (response.getCode() == 139 || response.getCode() == 140) {
                            // When the disableSmsCode switch is on, codes 139 and 140 only show a
                            // fixed toast. Otherwise the page switches to type 1 with the account
                            // filled in, and the server message is shown.
                            if (FeatureSwitch.isSwitchOn("disableSmsCode")) {
                                // 禁用此登录方式
                                ToastUtil.show("很抱歉，手机号登录暂不可用");
                            } else {
                                // 切换到这个登录方式
                                clearPage();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // createPageForType handles type 1 in its default branch,
                                        // which builds the phone-entry layout with the send-code
                                        // submit listener.
                                        LoginInputPage page = (LoginInputPage) getPage(1);
                                        page.setAccount(account);
                                        currentWidget = page;
                                        refreshPage();
                                    }
                                });
                                ToastUtil.show(response.getMessage());
                            }
                        } else if (response.getCode() != 13) {
                            // 13 已弹出验证码框，不再提示
                            ToastUtil.show(response != null ? response.getMessage() : "登录频繁!");
                        }
                    } else {
                        // A null response skips all code handling and shows a fixed message.
                        ToastUtil.show("服务器没响应");
                    }
                }
            });

        }
    };

    /**
     * 初始化配置
     */
    private LoginLayoutConfig buildPhoneLayout() {
        // Starts from the shared buildLayout base and only overrides hint, input type, tip and
        // button text. The input's right button is hidden on this page. update() runs after all
        // overrides, as in the other two builders.
        LoginLayoutConfig phoneConfig = (LoginLayoutConfig) this.buildLayout();

        phoneConfig.input.inputStyle.hint = "请输入手机号";
        phoneConfig.input.inputStyle.inputType = InputType.TYPE_CLASS_PHONE;
        phoneConfig.input.buttonStyle.visible = false;
        phoneConfig.tip.text = "我们将发送验证码到该手机";
        phoneConfig.button.text = "发送验证码";

        phoneConfig.update();
        return phoneConfig;
    }

    /**
     * 初始化配置
     */
    private LoginLayoutConfig buildCaptchaLayout() {
        // The code-entry page turns the input's right button into a visible 100x45 resend button
        // with its own background. Its input type is plain text rather than phone.
        LoginLayoutConfig config = (LoginLayoutConfig) this.buildLayout();

        // 输入框
        config.input.inputStyle.hint = "请输入验证码";
        config.input.buttonStyle.visible = true;
        config.input.buttonStyle.text = "重新发送";

        config.input.buttonStyle.normalBackground = "input_btn_bg.9.png";
        config.input.buttonStyle.activeBackground = "input_btn_bg.9.png";
        config.input.buttonStyle.width = 100;
        config.input.buttonStyle.height = 45;
        config.input.buttonStyle.textSize = 15;
        config.input.buttonStyle.rightMargin = 7;

        // 输入框
        config.input.inputStyle.inputType = InputType.TYPE_CLASS_TEXT;

        // 提示
        config.tip.text = "正在向%s发送验证码";

        // 按钮
        config.button.text = "进入游戏";

        config.update();
        return config;
    }

    /**
     * 初始化配置
     */
    private LoginLayoutConfig buildNewPhoneLayout() {
        // The new-phone page uses the input's right button as an arrow image with empty text.
        // createPageForType wires that button to open the login-history dialog.
        LoginLayoutConfig config = (LoginLayoutConfig) this.buildLayout();

        // 输入框
        config.input.inputStyle.inputType = InputType.TYPE_CLASS_PHONE;

        // 按钮
        config.input.buttonStyle.normalBackground = "input_icon_Arrow.9.png";
        config.input.buttonStyle.activeBackground = "input_icon_Arrow.9.png";
        config.input.buttonStyle.width = 60;
        config.input.buttonStyle.height = 50;
        config.input.buttonStyle.text = "";
        config.input.buttonStyle.textSize = 18;
        config.input.buttonStyle.rightMargin = 7;

        // 输入框
        config.input.inputStyle.hint = "请输入手机号";

        // 提示
        config.tip.text = "可输入新手机号";

        // 按钮
        config.button.text = "进入游戏";

        config.update();
        return config;
    }

    private LoginHistoryDialog createInputHelper() {
        // The dialog reports through event numbers. Event 1 passes a LoginHistory whose account is
        // filled into the page. Event 2 passes an integer, and at 1 or below the page's dropdown
        // is hidden. Event 3 clears the default ucid, the stored last-login account and the field.
        // Other event numbers are ignored.
        LoginHistoryDialog inputHelper = new LoginHistoryDialog(activity, LoginHistoryDialog.TYPE_REMOTE, new ItemCallback<Integer>() {
            @Override
            public void onCallback(Integer event, Object data) {
                switch (event) {
                    case 1:
                        if (data instanceof LoginHistory) {
                            LoginHistory item = (LoginHistory) data;
                            fillAccount(item.getAccount());
                        }
                        break;
                    case 2:
                        // data is unboxed as an int, so event 2 relies on the dialog passing a
                        // numeric value.
                        if ((int) data <= 1 && currentWidget instanceof LoginInputPage) {
                            ((LoginInputPage) currentWidget)
                                    .setDropdownVisible(false);
                        }
                        break;
                    case 3:
                        // 清空默认账号
                        GlobalVars.defaultUcid = "";
                        // The stored last-login account is cleared together with
                        // GlobalVars.defaultUcid, so a later page build does not fill the same
                        // account back in.
                        SdkPreference.setLastLoginUcAccount("");
                        fillAccount("");
                        break;
                }
            }
        });
        return inputHelper;
    }

    public void fillAccount(String account) {
        // Does nothing when the current widget is not an input page, for example right after
        // clearPage has run.
        if (currentWidget instanceof LoginInputPage) {
            ((LoginInputPage) currentWidget).setAccount(account);
        }
    }

    /**
     * 短信登录
     */
    private void smsLogin(final String account, final String smsCode,
                          final boolean showCaptcha) {
        // 是短信登录页面
        if (currentWidget instanceof LoginInputPage) {
            // 验证码为空
            if (StringUtils.isEmpty(smsCode)) {
                // An empty SMS code stops here with a toast: no request is sent and no handler
                // message is posted.
                ToastUtil.show("请输入短信验证码");
            }
            // 短信登陆
            else {
                // Message 1 is sent before either branch. On the captcha branch, message 2 follows
                // right away, because no request goes out until the dialog is submitted.
                handler.sendEmptyMessage(1);
                // The dialog's submit builds the same LoginVo as the direct path below (account
                // type 3, remember and auto login on, security type 0). The only differences are
                // the captcha text and fromCaptcha true, which is what onFailure reads to choose
                // how the dialog is handled.
                final UniversalCallback captchaCallback = new UniversalCallback() {
                    public void onResult(Integer resultCode, String captcha) {
                        switch (resultCode) {
                            case CaptchaDialog.RESULT_SUBMIT:
                                handler.sendEmptyMessage(1);
                                LoginVo loginVo = new LoginVo();
                                loginVo.setAccount(account);
                                loginVo.setAccountType(3);
                                loginVo.setSmsCode(smsCode);
                                loginVo.setRememberPwd(true);
                                loginVo.setAutoLogin(true);
                                loginVo.setCaptcha(captcha);
                                loginVo.setSecurityType(0);
                                loginVo.setFromCaptcha(true);
                                WidgetRequestCtrl.login(loginVo, loginCallback);
                                break;
                            // Cancelling the dialog only restores the layout; no login is
                            // attempted.
                            case CaptchaDialog.RESULT_CANCEL:
                                restoreLayout();
                                break;
                        }
                    }

                    @Override
                    public void callback(Integer resultCode, Object captcha) {
                        this.onResult(resultCode, (String) captcha);
                    }
                };
                if (showCaptcha) {
                    handler.sendEmptyMessage(2);
                    // The page is cleared before the dialog opens, so the dialog is the only thing
                    // shown; submitting it sends message 1 again for the resent request.
                    clearPage();
                    RegisterService.showCaptcha(CaptchaType.SmsCodeLogin, activity, account,
                            captchaCallback);
                } else {
                    LoginVo loginVo = new LoginVo();
                    loginVo.setAccount(account);
                    loginVo.setAccountType(3);
                    loginVo.setSmsCode(smsCode);
                    loginVo.setRememberPwd(true);
                    loginVo.setAutoLogin(true);
                    loginVo.setCaptcha(null);
                    loginVo.setSecurityType(0);
                    loginVo.setFromCaptcha(false);
                    WidgetRequestCtrl.login(loginVo, loginCallback);
                }
            }
        }
    }

    /**
     * 免输密登录
     *
     * @param account 手机号码
     */
    private void ticketLogin(final String account, final boolean showCaptcha) {
        // An empty account stops here with a toast. No saved-credential lookup and no SMS send
        // take place.
        if (StringUtils.isEmpty(account)) {
            ToastUtil.show("请输入账号");
        } else {
            // The saved credential is looked up under the same account type 3 that the login
            // requests use.
            final String ticket = LoginController.getSavedCredential(account, 3);
            // ticket存在，一键登录
            if (StringUtils.isNotEmpty(ticket)) {
                handler.sendEmptyMessage(1);
                final UniversalCallback captchaCallback = new UniversalCallback() {
                    public void onResult(Integer resultCode, String captcha) {
                        switch (resultCode) {
                            case CaptchaDialog.RESULT_SUBMIT:
                                handler.sendEmptyMessage(1);
                                LoginVo loginVo = new LoginVo();
                                loginVo.setAccount(account);
                                loginVo.setAccountType(3);
                                loginVo.setTicket(ticket);
                                loginVo.setRememberPwd(true);
                                loginVo.setCaptcha(captcha);
                                loginVo.setFromCaptcha(true);
                                loginVo.setSecurityType(0);
                                WidgetRequestCtrl.login(loginVo, loginCallback);
                                break;
                            case CaptchaDialog.RESULT_CANCEL:
                                restoreLayout();
                                break;
                        }
                    }

                    @Override
                    public void callback(Integer resultCode, Object captcha) {
                        this.onResult(resultCode, (String) captcha);
                    }
                };
                if (showCaptcha) {
                    handler.sendEmptyMessage(2);
                    clearPage();
                    RegisterService.showCaptcha(CaptchaType.TicketLogin, activity, account,
                            captchaCallback);
                } else {
                    LoginVo loginVo = new LoginVo();
                    loginVo.setAccount(account);
                    loginVo.setAccountType(3);
                    loginVo.setTicket(ticket);
                    loginVo.setRememberPwd(true);
                    loginVo.setCaptcha(null);
                    loginVo.setFromCaptcha(false);
                    loginVo.setSecurityType(0);
                    WidgetRequestCtrl.login(loginVo, loginCallback);
                }
            } else if (FeatureSwitch.isSwitchOn("disableSmsCode")) {
                // 禁用此登录方式
                ToastUtil.show("很抱歉，手机号登录暂不可用");
            } else {
                // 切换到这个登录方式
                if (currentWidget instanceof LoginInputPage) {
                    LoginInputPage currentPage = ((LoginInputPage) currentWidget);
                    // The SMS code goes to the number read from the current page at this moment,
                    // not to the account argument, and only when the current widget is an input
                    // page.
                    String phone = currentPage.getPhone();
                    sendSmsCode(phone, "");
                }
            }
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode(final String phone, final String captcha) {
        // All the work runs on a new thread, including the blocking LoginController.sendSmsCode
        // call. Each captcha resubmit calls this method again and so starts another thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 号码正确
                if (isValidPhone(phone)) {
                    handler.sendEmptyMessage(1);
                    SdkResponse response = LoginController.sendSmsCode(
                            phone, captcha);
                    // 发送成功
                    if (response.isSuccess()) {
                        EventTracker.track("LW_SMS_SEND_SUCC");
                        handler.sendEmptyMessage(2);
                        // 取消图片验证码弹框
                        CaptchaCtrl.cancelCaptcha();
                        clearPage();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LoginInputPage page = (LoginInputPage) getPage(2);
                                page.setPhone(phone);

                                currentWidget = page;
                                refreshPage();
                            }
                        });
                    } else {
                        EventTracker.track("LW_SMS_SEND_FAIL");
                        handler.sendEmptyMessage(2);
                        // 带图片验证码的请求
                        if (StringUtils.isNotEmpty(captcha)) {
                            if (response.getCode() != 12 && response.getCode() != 13
                                    && response.getCode() != SdkResponse.CODE_NO_NETWORK && response.getCode() != -5) {
                                CaptchaCtrl.cancelCaptcha();
                                restoreLayout();
                            } else if (response.getCode() == 12) {
                                // 对话框重新弹
                                handler.sendEmptyMessage(2);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CaptchaCtrl.refreshCaptcha(phone, null);
                                    }
                                });
                            } else if (response.getCode() == 13) {
                                // 对话框重新弹
                                handler.sendEmptyMessage(2);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CaptchaCtrl.refreshCaptcha(phone, null);
                                    }
                                });
                            }
                        } else {
                            // Without a captcha, code 13 opens a SendSmsCode captcha dialog;
                            // submitting it calls sendSmsCode again with the captcha text.
                            if (response.getCode() == 13) {
                                // 未带验证码时弹出图片验证码框
                                handler.sendEmptyMessage(2);
                                clearPage();
                                RegisterService.showCaptcha(CaptchaType.SendSmsCode, activity, phone, new UniversalCallback() {
                                    public void onResult(Integer resultCode, String captcha) {
                                        switch (resultCode) {
                                            case CaptchaDialog.RESULT_SUBMIT:
                                                sendSmsCode(phone, captcha);
                                                break;
                                            case CaptchaDialog.RESULT_CANCEL:
                                                restoreLayout();
                                                break;
                                        }
                                    }

                                    @Override
                                    public void callback(Integer resultCode, Object captcha) {
                                        this.onResult(resultCode, (String) captcha);
                                    }
                                });
                            }
                        }
                        // This chain runs after the captcha handling above. For example, code 13
                        // without a captcha first opens the dialog above, then is not 20–24, so
                        // the last branch also shows the server message.
                        if (response.getCode() == 20
                                || response.getCode() == 22
                                || response.getCode() == 24) {
                            ToastUtil
                                    .show(response != null ? response.getMessage() : "请求短信验证码过于频繁，请稍后再试");
                        } else if (response.getCode() == 21
                                || response.getCode() == 23) {
                            // 弹出图片验证码框
                            handler.sendEmptyMessage(2);
                            clearPage();
                            RegisterService.showCaptcha(CaptchaType.SendSmsCode, activity, phone, new UniversalCallback() {
                                public void onResult(Integer resultCode, String captcha) {
                                    switch (resultCode) {
                                        case CaptchaDialog.RESULT_SUBMIT:
                                            sendSmsCode(phone, captcha);
                                            break;
                                        case CaptchaDialog.RESULT_CANCEL:
                                            restoreLayout();
                                            break;
                                    }
                                }

                                @Override
                                public void callback(Integer resultCode, Object captcha) {
                                    this.onResult(resultCode, (String) captcha);
                                }
                            });
                        } else {
                            ToastUtil.show(response != null ? response.getMessage() : "发送失败!");
                        }
                    }
                } else {
                    ToastUtil.show("请输入正确的手机号码");
                }
            }
        }).start();
    }

    /**
     * 验证手机号是否有效
     */
    private boolean isValidPhone(String phone) {
        // The whole string must be exactly 11 ASCII digits, because matches() checks the full
        // input. "12345678901" passes, while "1234567890" (10 digits) and "123-4567-8901" fail.
        // Null or empty input returns false before the pattern is compiled.
        boolean result = false;
        if (StringUtils.isEmpty(phone)) {
            return result;
        }

        Pattern p = Pattern.compile("[0-9]{11}");
        Matcher m = p.matcher(phone);
        if (m.matches())
            result = true;
        return result;
    }

    @Override
    protected LayoutConfig buildLayout() {
        // ===============【布局】==============
        LoginLayoutConfig config = new LoginLayoutConfig(-1, -1, 460, 405, "", "bg.9.png");

        // Logo
        config.logo.normalImage = "logo.png";
        config.logo.height = 45;
        config.logo.width = 80;
        config.logo.leftMargin = 24;
        config.logo.topMargin = 24;
        config.logo.defaultImage = "logo.png";

        // 标题
        config.title.height = 45;
        config.title.width = 100;
        config.title.leftMargin = 115;
        config.title.topMargin = 33;
        config.title.textColor = "#ffffff";
        config.title.textSize = 24;
        config.title.text = "<font color='#a0a0a0'>|</font> 手机号登录";

        // 副标题
        config.subtitle.height = 100 - 3 * 20;
        config.subtitle.width = 100;
        config.subtitle.leftMargin = 250;
        config.subtitle.topMargin = 39;
        config.subtitle.textColor = "#a0a0a0";
        config.subtitle.textSize = 18;
        config.subtitle.text = "(无需注册)";

        // 输入框背景
        config.input.height = 60;
        config.input.width = 410;
        config.input.topMargin = 94;
        config.input.backgroundColor = "#ffffff";
        config.input.inputStyle.normalBackground = "input_bg.9.png";
        config.input.inputStyle.activeBackground = "input_bg.9.png";

        // 输入框 Icon
        config.input.titleStyle.visible = false;


        // 输入框
        config.input.inputStyle.height = 51;
        config.input.inputStyle.width = 371;
        config.input.inputStyle.textColor = "#000000";
        config.input.inputStyle.textSize = 24;
        config.input.inputStyle.leftMargin = 5;
        config.input.inputStyle.backgroundColor = "#66ffffff";

        // 发送按钮
        config.input.buttonStyle.textColor = "#000000";
        // Read when the layout is built, so with the disableSmsCode switch on, every page built
        // afterwards has a non-editable input until the switch changes and a page is built again.
        config.input.inputStyle.editable = !FeatureSwitch.isSwitchOn("disableSmsCode");

        // 提示
        config.tip.height = 100 - 3 * 20;
        config.tip.width = 386;
        config.tip.leftMargin = 24;
        config.tip.topMargin = 158;
        config.tip.textColor = "#a0a0a0";
        config.tip.textSize = 18;

        // 按钮
        config.button.width = 410;
        config.button.height = 60;
        config.button.normalBackground = "btn_orange.9.png";
        config.button.activeBackground = "btn_orange_press.9.png";
        config.button.topMargin = 200;
        config.button.textColor = "#ffffffff";
        config.button.textSize = 24;

        // 入口
        config.registerEntry.height = 100 - 3 * 20;
        config.registerEntry.width = 100;
        config.registerEntry.rightMargin = 12;
        config.registerEntry.bottomMargin = 12;
        config.registerEntry.textColor = "#a0a0a0";
        config.registerEntry.pressedTextColor = "#ffffff";
        config.registerEntry.textSize = 18;
        config.registerEntry.normalBackground = "loginup_bg.9.png";
        config.registerEntry.activeBackground = "loginup_bg.9.png";
        config.registerEntry.text = "一键注册";
        config.registerEntry.icon = "loginup_icon_arrow.png";
        config.registerEntry.iconAlign = Alignment.RIGHT;

        // 页脚
        config.footer.width = 100 + 190;
        config.footer.height = 100 - 3 * 20;
        config.footer.leftMargin = 12;
        config.footer.bottomMargin = 12;
        config.footer.text = "";
        config.footer.textColor = "#fc5402";
        config.footer.textSize = 20;

        // 第三方入口
        config.thirdParty.width = 100 + 286;
        config.thirdParty.height = 40;
        config.thirdParty.topMargin = 280;
        config.thirdParty.iconWidth = 36;
        config.thirdParty.iconHeight = 36;
        config.thirdParty.iconSpacing = 24;
        config.thirdParty.label.text = "其他登录方式：";
        config.thirdParty.label.textColor = "#a0a0a0";
        config.thirdParty.label.textSize = 18;

        // This first icon is always added ahead of any registry items. It clears the page and the
        // default ucid, shows controller 6, and then dismisses this one. Clickable is turned off
        // for the duration to stop repeated taps.
        config.thirdParty.addIcon("uc.png", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track("LW_TO_UC_LAYOUT_B");
                Logger.log(LOG_TAG, "initConfig", "UC Icon has been clicked");

                // 禁止多次点击
                v.setClickable(false);
                if (currentWidget != null) {

                    clearPage();
                    // 清空上次的 ucid
                    GlobalVars.defaultUcid = "";
                    BaseLoginCtrl uclayout = LayoutManager.getController(activity, 6);
                    uclayout.refreshPage();
                    
                    /**
                     * UC 登录中心点击
                     */
                    Logger.logEvent("lw.uc.login.page.b", "", "");

                    dismiss();
                }
                v.setClickable(true);
            }
        });

        // 第三方登录未禁用的Item
        for (String key : ThirdPartyLoginRegistry.items.keySet()) {
            final ThirdPartyLoginItem item = ThirdPartyLoginRegistry.get(key);
            if (item != null && !item.isDisabled()) {
                config.thirdParty.addIcon(item.getIcon(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log(LOG_TAG, "initConfig", item.getType() + " Icon has been clicked");

                        v.setClickable(false);
                        if (currentWidget != null) {
                            // The flag is set before startLogin, which is given the current
                            // widget's type; nothing happens when currentWidget is null.
                            GlobalVars.isJumpToH5FromWidget = true;
                            ThirdPartyLoginController.startLogin(item, currentWidget.getWidgetType());
                        }
                        v.setClickable(true);
                    }
                });
            }
        }
        // ===============【布局】==============

        return config;
    }

    /**
     * 创建页面，支持手机登录、短信输入和验证码
     *
     * @param type 页面类型
     */
    @Override
    public BaseWidget createPage(int type) {
        // Delegates to createPageForType. Every type gets a LoginInputPage, and unknown types fall
        // into its phone-entry default.
        return createPageForType(type);
    }

    @Override
    public synchronized boolean refreshPage() {
        // 调用当前 Ctrl 下的通用刷新页面逻辑
        super.refreshPage();

        if (currentWidget instanceof LoginInputPage) {
            LoginInputPage sms = (LoginInputPage) currentWidget;
            if (2 == sms.getWidgetType()) {
                sms.startCountdown();
            }
            sms.refresh();
        }
        Logger.logEvent("lw.mobi.login.pv", "", "");
        return true;
    }

    /**
     * Type 2 is the code-entry page (submit logs in by SMS, right button resends). Type 3 is the
     * history-backed page (submit goes to ticketLogin, right button opens the history dialog). Any
     * other type is the phone-entry page, whose submit sends a code.
     */
    public LoginInputPage createPageForType(int type) {
        LoginInputPage result = null;
        switch (type) {
            case 2: {
                LoginLayoutConfig layout = buildCaptchaLayout();
                LoginInputPage page = new LoginInputPage(activity, type, layout);
                page.setRegisterListener(registerClickListener);
                page.setSubmitListener(smsLoginClickListener);
                page.setRightButtonListener(sendCodeClickListener);
                page.setKeyCallback(inputKeyCallback);

                result = page;
                break;
            }
            case 3: {
                LoginLayoutConfig layout = buildNewPhoneLayout();
                LoginInputPage page = new LoginInputPage(activity, type, layout);
                page.setRegisterListener(registerClickListener);
                page.setSubmitListener(ticketLoginClickListener);
                page.setKeyCallback(inputKeyCallback);
                // Each type 3 page gets its own history dialog, captured by the right-button
                // listener below.
                final LoginHistoryDialog dialog = createInputHelper();
                page.setRightButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While the dialog is showing, a second tap only logs a message instead of
                        // opening it again.
                        if (dialog.showing) {
                            Logger.log(LOG_TAG, "setInputRightButtonListener", "对话框已显示");
                        } else if (currentWidget instanceof LoginInputPage) {
                            LoginInputPage currentPage = (LoginInputPage) currentWidget;
                            String phone = currentPage.getPhone();
                            dialog.show(phone);
                        }
                    }
                });

                // 登录历史
                ArrayList<LoginHistory> histories = AccountStores.historyStore().getRecords();
                // 默认填入第一条记录
                if (histories != null && histories.size() > 0) {
                    LoginHistory record = histories.get(0);
                    if (record != null) {
                        page.setAccount(record.getAccount());
                    }
                }
                // 记录多于一个时显示下拉
                if (histories != null && histories.size() > 1) {
                    page.setDropdownVisible(true);
                } else {
                    page.setDropdownVisible(false);
                }

                result = page;
                break;
            }
            default: {
                LoginLayoutConfig layout = buildPhoneLayout();
                LoginInputPage page = new LoginInputPage(activity, type, layout);
                page.setRegisterListener(registerClickListener);
                page.setSubmitListener(smsSendClickListener);
                page.setKeyCallback(inputKeyCallback);

                result = page;
                break;
            }

        }
        return result;
    }
}
