/*
 * Drives a token-based third-party login. startLogin checks the configured URL against the trusted
 * domains and opens the login page; loginIfQq or loginByToken later submits the returned token
 * through WidgetRequestCtrl. The last config and type are kept in static fields, so retryLogin can
 * reopen the same page after failed authorization or a failed request. The request callback shows
 * and hides a loading dialog through a main-looper handler. On success it either routes to an
 * alpha or closed-game page or tells the game the login UI has exited.
 */
package cn.uc.gamesdk.core.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.gamesdk.bridge.TrustDomain;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.context.SdkContext;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.pay.config.UpdateController;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.ui.LoadingDialog;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginItem;
import cn.uc.gamesdk.core.ui.widget.login.LayoutManager;
import cn.uc.gamesdk.core.login.layout.RequestCallback;
import cn.uc.gamesdk.core.login.layout.WidgetRequestCtrl;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.service.CommonService;

public class ThirdPartyLoginController {
    private static final String TAG = "ThirdPartyLoginCtrl";

    /**
     * The last login type passed to startLogin; retryLogin reuses it.
     */
    public static int loginType = 3;

    /**
     * Shared with retryLogin, which needs a non-null config set by an earlier startLogin or
     * loginIfQq.
     */
    private static ThirdPartyLoginItem loginConfig = null;

    public static void retryLogin(){
        ThirdPartyLoginController.startLogin(loginConfig, loginType);
    }

    public static void startLogin(ThirdPartyLoginItem itemConfig, int type){
        loginConfig = itemConfig;
        loginType = type;
        // Only URLs from a trusted domain are opened. Otherwise the H5 jump flag is cleared and a
        // toast is shown instead.
        if(TrustDomain.isUrlFromTrustDomain(loginConfig.getUrl(), false)){
            LoginGuard.launch(loginConfig);
        }else {
            GlobalVars.isJumpToH5FromWidget = false;
            ToastUtil.show("QQ登录暂时不可用");
        }
    }

    /**
     * 如果是QQ登录
     * @param itemConfig
     * @param qqToken  QQ授权token
     * @param resetInnerLayout
     */
    public static void loginIfQq(ThirdPartyLoginItem itemConfig, String qqToken, boolean resetInnerLayout){
        // The config is stored even when its type is not "qq", so a later retry uses it. The login
        // itself proceeds only for the exact type "qq".
        loginConfig = itemConfig;
        String channelMarker = itemConfig==null?null:itemConfig.getType();
        if(StringUtils.isNotEmpty(channelMarker) && channelMarker.equals("qq")){
            loginByToken(qqToken, resetInnerLayout);
        }
    }

    public static void loginByToken(String qqToken, boolean resetInnerLayout){
        if(StringUtils.isNotEmpty(qqToken)){
            // Clears the current SDK layout before the request when the caller asks for it.
            if(resetInnerLayout){
                LayoutManager.reset();
                SdkContext.getInstance().exit();
            }
            uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            // The request combines the token with a ticket saved in preferences and fixed account
            // and security types.
            final String ticket = SdkPreference.getQqLoginTicket();
            final LoginVo loginVoLatest = new LoginVo();
            loginVoLatest.setToken(qqToken);
            loginVoLatest.setAccountType(301);
            loginVoLatest.setTicket(ticket);
            loginVoLatest.setSecurityType(0);
            WidgetRequestCtrl.login(loginVoLatest, loginCallback);
        }else{
            // An empty token is treated as failed authorization, and the login page is reopened.
            ToastUtil.show("授权失败");
            retryLogin();
        }
    }

    public final static int MSG_SHOW_PROGRESS = 1;
    public final static int MSG_HIDE_PROGRESS = 2;

    // 第三方登录请求的回调处理。
    private static final RequestCallback loginCallback = new RequestCallback() {

        @Override
        public void onFailure(final SdkResponse response,LoginVo loginVo) {
            Logger.log(TAG, "setLoginButtonClickListener","登录调用失败, onError，response = " + (response != null ? response.toJson():"response == null"));
            // 隐藏对话框
            uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            // 跳转失败提示
            uiHandler.post(new Runnable() {
                public void run() {
                    if(response != null){
                        ToastUtil.show(response.getMessage());
                    }else{
                        ToastUtil.show("服务器没响应");
                    }
                    retryLogin();
                }
            });
        }

        @Override
        public void onSuccess(SdkResponse response, LoginVo loginVo) {
            // A success code resets the layout and hides the dialog before branching; any other
            // code only shows the server's message.
            switch (response.getCode()) {
                case SdkResponse.CODE_SUCCESS:
                    LayoutManager.reset();
                    SdkContext.getInstance().exit();
                    uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    // If openTest and alpha are both true, the user is routed to the alpha page.
                    // If openTest is false, the user goes to the closed-game page whatever alpha
                    // is. Only openTest true with alpha false finishes login by notifying the
                    // game.
                    boolean openTest = response.isOpenTest();
                    boolean alpha = response.isAlpha();
                    // 根据openTest、alpha判断是否内测或游戏未开放
                    if (openTest == true && alpha == true) {
                        GlobalVars.isAlphaOrNotOpen= true;
                        // 如果是内测,弹出提示框
                        LoginGuard.request("alpha_code", "", "", "alpha_code");
                    } else if (openTest == false) {
                        GlobalVars.isAlphaOrNotOpen=true;
                        // 游戏关闭
                        LoginGuard.request("game_not_open", "", "", "game_not_open");
                    } else {
                        // 登陆退出，通知回调
                        CpNotifier.notifyResult(UCGameSDKStatusCode.LOGIN_EXIT, "登录退出");
                        // After notifying, the notifier is reset, log upload starts and SDK state
                        // is cleared so the SDK counts as hidden.
                        CpNotifier.reset();
                        UploadLogCtrl.startUploadThread();
                        CommonService.currentNativeSourcePageInfo = null;
                        GlobalVars.isSdkShowing = false;

                        UpdateController.asyncCheckUnzip();
                        LoginConfig.clear();
                    }
                    break;
                default:
                    ToastUtil.show(response.getMessage());
            }
        }
    };

    /**
     * Bound to the main looper, so dialog work runs on the UI thread whichever thread sends the
     * message. Hiding also releases the dialog.
     */
    private static final Handler uiHandler = new Handler(
            Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    LoadingDialog.show(GlobalVars.context);//显示加载对话框
                    break;
                case MSG_HIDE_PROGRESS:
                    LoadingDialog.dismiss();//隐藏加载对话框
                    LoadingDialog.release();
                    break;
            }
            return false;
        }
    });
}
