/*
 * Shows a third-party login page inside the SDK's web bridge and catches the redirect that carries
 * the login token. The bundle's "third_party" entry supplies the start URL, an intercept pattern,
 * a callback URL and the token parameter name. Every loadUrl and page start passes through
 * interceptUrl, which hands the token to ThirdPartyLoginController once and from then on blocks
 * further loads. A native top bar with a back-page button, a back-game button and a title is built
 * hidden and shaped by JSON configs from UiConfigStore. Those configs can also rebind either
 * button to raise a bridgeTopBtnClicked event in the page. Closing the screen clears global flags,
 * tells the game the SDK closed and starts log upload.
 */
package cn.uc.gamesdk.core.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.common.BackgroundExecutor;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.control.ThirdPartyLoginController;
import cn.uc.gamesdk.core.control.UploadLogCtrl;
import cn.uc.gamesdk.core.pay.config.UiConfigStore;
import cn.uc.gamesdk.core.context.SdkContext;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginItem;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.service.CommonService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 访问第三方登录的web view
 * 
 */
public class AuthWebView extends WebBridge {

    private static final String logTag = "AuthWebView";
    /**
     * loading..标题
     */
    public static final String loadingText = "正在加载";
    /**
     * 更新中标题
     */
    public static final String updatingText = "正在更新";

    /**
     * These action names make a top-bar button run native code; any other non-empty action is
     * forwarded to the page as a JS event.
     */
    private static final String backGameAction = "backGame";
    private static final String backPageAction = "backPage";
    private static final String backToLoginAction = "backToLogin";

    /** 返回游戏按钮 */
    private TopBarButton backGameButton = null;
    /** 后退按钮 */
    private TopBarButton backPageButton;
    /** 标题 */
    private TextView titleView = null;
    /** 标题条 */
    private View topBarLayout = null;
    
    // 参数
    private ThirdPartyLoginItem thirdPartyParams = null;
    // 后退按钮状态是否固定，不随历史记录更新
    private boolean visiblePersist = false;
    // token 是否已处理
    private boolean tokenHandled = false;

    /**
     * A null bundle is treated as empty; the login parameters are built before the first load, and
     * that load already goes through interceptUrl, so a start URL matching the callback is caught
     * without being loaded.
     */
    public AuthWebView(Activity activity, Bundle bundle) {
        super(activity);
        Logger.log(logTag, "onCreate", "soucepageinfo=" + CommonService.currentNativeSourcePageInfo);
        // Replaces the shared GlobalVars.context, which other SDK classes read, with this screen's
        // application context.
        GlobalVars.context = this.getApplicationContext();
        if (bundle == null) {
            bundle = new Bundle();
        }
        Bundle data = bundle.getBundle("third_party");
        thirdPartyParams = ThirdPartyLoginItem.fromBundle(data);
        loadUrl(thirdPartyParams.getUrl());
    }

    /**
     * Lays out the back-page button on the left, the back-game button on the right and the title
     * in the centre, then hides the bar until a UI config makes it visible.
     */
    @Override
    protected View topBar(String title) {
        // 背景 #2C2C2C
        int bgColor = Color.parseColor("#2C2C2C");
        // 高度 (37)
        int height = ScreenUtil.dipToPx(37);

        RelativeLayout topBar = new RelativeLayout(activity);
        topBar.setBackgroundColor(bgColor);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // API levels above 3 centre the button vertically; older levels use a fixed 9 px top
        // margin instead. These margins are raw pixels, not dip.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() > 3) {
            lp1.setMargins(13, 0, 0, 0);
            lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else
            lp1.setMargins(13, 9, 0, 0);

        backPageButton = new TopBarButton(activity);
        // 后退
        backPageButton.setText("后退");
        backPageButton.setHeight(height);
        // Starts disabled; onUpdateWebviewHistory or a UI config enables it once there is history
        // to go back to.
        backPageButton.setEnabled(false);
        backPageButton.setContentHeight(height - 10);
       
        bindBackPageAction(backPageAction);
        
        final RelativeLayout container = topBar;
        // Posted so the delegate is set after the bar is attached; taps within a 100x44 dip area
        // from the bar's top-left corner are routed to the back-page button.
        container.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect(0, 0, ScreenUtil.dipToPx(100), ScreenUtil.dipToPx(44));
                container.setTouchDelegate(new TouchDelegate(bounds, backPageButton));
            }
        });
        
        topBar.addView(backPageButton, lp1);

        lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        if (Integer.parseInt(android.os.Build.VERSION.SDK) > 3) {
            lp1.setMargins(0, 0, 13, 0);
            lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            lp1.setMargins(0, 5, 13, 0);
        }
        backGameButton = new TopBarButton(activity);
        backGameButton.setText("返回游戏");
        bindBackGameAction(backGameAction);
        // When a native page opened this screen, the label names that page, e.g. a pageTitle of
        // "X" gives "返回X".
        JSONObject soucepageinfo = CommonService.currentNativeSourcePageInfo;
        if(soucepageinfo !=null){
            backGameButton.setText("返回"+soucepageinfo.optString("pageTitle"));
        }
        backGameButton.setHeight(height);
        topBar.addView(backGameButton, lp1);

        int paddingVal = ScreenUtil.dipToPx(3);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setText("九游");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        titleView.setPadding(0, paddingVal, 0, paddingVal);

        lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (Integer.parseInt(android.os.Build.VERSION.SDK) > 3)
            lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        else {
            lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lp1.setMargins(0, 5, 0, 0);
        }
        // Added in both branches, so the title is centred in the parent on old API levels too.
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBar.addView(titleView, lp1);

        this.topBarLayout = topBar;
        topBarLayout.setVisibility(View.GONE);
        // Blocking mode, so the config keyed by title is looked up on the calling thread before
        // the bar is returned.
        checkAndSetUIConfig(title, true);
        return topBarLayout;
    }

    /**
     * 检查UI
     * 
     * @param url
     *            检查的页面Url地址
     * @param isBlockedModel
     *            是否阻塞处理
     */
    public void checkAndSetUIConfig(final String url, boolean isBlockedModel) {
        // Non-blocking mode looks the config up on a background thread and applies it on the UI
        // thread only when one exists.
        if (!isBlockedModel) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final JSONObject uiConfig = UiConfigStore.getUiConfig(url);
                    Logger.log(
                            logTag,
                            "checkAndSetUIConfig",
                            "url = " + url + ",uiConfig = "
                                    + ((uiConfig == null) ? "" : uiConfig.toString()));
                    if (uiConfig != null) {
                        final AuthWebView self = AuthWebView.this;
                        self.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                self.setUIConfig(uiConfig);
                            }

                        });
                    }
                }
            });

        } else {
            // Blocking mode looks the config up on the calling thread and posts setUIConfig to the
            // UI thread whether or not a config was found.
            JSONObject uiConfig = UiConfigStore.getUiConfig(url);
            Logger.log(
                    logTag,
                    "checkAndSetUIConfig",
                    "url = " + url + ",uiConfig = "
                            + ((uiConfig == null) ? "" : uiConfig.toString()));
            
            final AuthWebView self = AuthWebView.this;
            final JSONObject obj = uiConfig;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    self.setUIConfig(obj);
                }

            });
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setUIConfig(JSONObject paramObj) {
        // Any exception, such as an unparseable backgroundColor, skips the remaining sections but
        // keeps the changes already made.
        try {
            Logger.log(logTag, "setUIConfig", "paramObj=" + paramObj);
            if (paramObj.has("topBar")) {
                JSONObject topBarRel = paramObj.optJSONObject("topBar");
                if (topBarRel.has("text")) {
                    String title = topBarRel.optString("text", "");
                    titleView.setText(title);
                }

                if (topBarRel.has("visible")) {
                    if (topBarRel.optBoolean("visible")) {
                        topBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        topBarLayout.setVisibility(View.GONE);
                    }
                }
                if (topBarRel.has("backgroundColor")) {
                    String strTopBarCol = topBarRel.optString("backgroundColor", "");
                    topBarLayout.setBackgroundColor(Color.parseColor(strTopBarCol));
                }

            }
            if (paramObj.has("topBarBtnBackPage")) {
                JSONObject topBarBtnBackPageRel = paramObj.optJSONObject("topBarBtnBackPage");
                backPageButton.applyConfig(topBarBtnBackPageRel);
                if (topBarBtnBackPageRel.has("visible")) {
                    boolean isVisible = topBarBtnBackPageRel.optBoolean("visible");
                    // A visible back-page button bound to "backPage" stays disabled while there is
                    // no history, e.g. on the first page; in every other case it is enabled
                    // exactly when visible.
                    if (isVisible && StringUtils.isEqual("backPage", backPageButton.getAction()) && !hasBackHistory()) {
                        // 按钮不可用
                        backPageButton.setEnabled(false);
                    } else {
                        backPageButton.setEnabled(isVisible);
                    }
                    // Coming from a widget overrides the history check and enables the button even
                    // without history.
                    if (isVisible && StringUtils.isEqual("backPage", backPageButton.getAction()) &&
                            GlobalVars.isJumpToH5FromWidget) {
                        backPageButton.setEnabled(isVisible);
                    }
                }
                if (topBarBtnBackPageRel.has("visible")) {
                    boolean enable = backPageButton.isEnabled();
                    // The resulting enabled state is passed on to the base class's history-back
                    // handling.
                    super.setBackHistroyEnable(enable);
                    // visiblePersist true freezes this state: onUpdateWebviewHistory stops
                    // changing the button, and the keyboard back exit is set to match.
                    if (topBarBtnBackPageRel.has("visiblePersist")) {
                        visiblePersist = topBarBtnBackPageRel.optBoolean("visiblePersist");
                        if (visiblePersist) {
                            super.setKeyboardBackExitEnable(enable);
                        }
                    }
                    if (topBarBtnBackPageRel.has("btnAction")) {
                        String action = topBarBtnBackPageRel.optString("btnAction");
                        // btnAction picks native or JS handling for the button; see
                        // bindBackPageAction.
                        bindBackPageAction(action);
                    }
                }
            }
            if (paramObj.has("topBarBtnBackGame")) {

                JSONObject topBarBtnBackGameRel = paramObj.optJSONObject("topBarBtnBackGame");
                backGameButton.applyConfig(topBarBtnBackGameRel);
                if (topBarBtnBackGameRel.has("btnAction")) {
                    String action = topBarBtnBackGameRel.optString("btnAction");
                    bindBackGameAction(action);
                }
                if (topBarBtnBackGameRel.has("visible")) {
                    boolean isVisible = topBarBtnBackGameRel.optBoolean("visible");
                    // For the back-game button, visible only toggles enabled, and
                    // onUpdateWebviewHistory reads that state to decide the back-page state.
                    backGameButton.setEnabled(isVisible);
                }
            }
            if (paramObj.has("webview")) {
                JSONObject webViewConfig = paramObj.optJSONObject("webview");
                // Skipped when the bridge has no web view yet.
                if (webView != null) {
                    webView.setConfig(webViewConfig);
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, "setUIConfig", "setUIConfig出现异常", e);
        }
    }

    /**
     * 绑定返回游戏按钮动作
     * 
     * @param action
     *            动作命令
     */
    public void bindBackGameAction(String action) {
        // An empty or null action leaves the current listener in place.
        if (backGameAction.equals(action)) {
            // 客户端自己控制动作
            backGameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.flush();
                    // Ignored while UiEntryState reports entering, so a tap during UI entry does
                    // not exit.
                    if (!UiEntryState.isEntering()) {
                        GlobalVars.isInLogining = false;
                        // 返回游戏
                        SdkContext.getInstance().exit();
                    }
                }
            });
        } else if (StringUtils.isNotEmpty(action)) {
            // 由JS自己控制动作
            final AuthWebView self = AuthWebView.this;
            final String actionFinal = action;
            backGameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A "backToLogin" action also closes this screen when it was opened from a
                    // widget; the event is still sent to the page afterwards.
                    if (StringUtils.isEqual("backToLogin", backGameButton.getAction())) {
                        if(GlobalVars.isJumpToH5FromWidget){
                            SdkContext.getInstance().exitCurrent();
                        }
                    }
                    // The action reaches the page as a bridgeTopBtnClicked document event, e.g.
                    // action "close" gives { action : 'close' }; once tokenHandled is set, loadUrl
                    // drops this call.
                    self.loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { action "
                            + ": '" + actionFinal + "', }); }catch(e){console.log(e);};");
                }
            });
        }
    }

    /**
     * 绑定后退按钮动作
     * 
     * @param action
     *            动作命令
     */
    public void bindBackPageAction(String action) {
        // "backPage" walks the web history natively; any other non-empty action is sent to the
        // page, and an empty action keeps the old listener.
        if (backPageAction.equals(action)) {
            // 客户端自己控制动作
            backPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.flush();
                    backHistory();
                }
            });
        } else if (StringUtils.isNotEmpty(action)) {
            // 由JS自己控制动作
            final AuthWebView self = AuthWebView.this;
            final String actionFinal = action;
            backPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For "backToLogin" the native page for the current login type opens and this
                    // screen closes before the event is sent.
                    if (StringUtils.isEqual("backToLogin", backPageButton.getAction())) {
                        LoginGuard.jumpToNativePage(ThirdPartyLoginController.loginType);
                        SdkContext.getInstance().exitCurrent();
                    }
                    self.loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { "
                            + "action : '" + actionFinal + "', }); }catch(e){console.log(e);};");
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always leaves to the native login page and closes this screen,
        // ignoring web history; other keys are not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.flush();
            LoginGuard.jumpToNativePage(ThirdPartyLoginController.loginType);
            SdkContext.getInstance().exitCurrent();
            return true;
        }
        return false;
    }

    @Override
    protected boolean backAction(int keyCode, KeyEvent event) {
        // Keys other than back are not consumed, but they still close the screen.
        boolean consume = onKeyDown(keyCode, event);
        if (!consume) {
            SdkContext.getInstance().exitCurrent();
        }
        return consume;
    }

    @Override
    public void onDestroy() {
        // Stops the spinner and the loading dialog before the base class tears down.
        spinnerStop();
        LoadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // After the base finish, shared flags are cleared and the game is sent SDK_CLOSE, then
        // LOGIN_EXIT; logs are flushed before the logger is closed and upload starts.
        super.finish();
        if (isShowing()) {
            removeView();
        }
        GlobalVars.isJumpToH5FromWidget = false;
        GlobalVars.isAlphaOrNotOpen = false;
        CpNotifier.notifyEvent(UCGameSDKStatusCode.SDK_CLOSE, "SdkClose");
        CpNotifier.notifyResult(UCGameSDKStatusCode.LOGIN_EXIT, "登录退出");
        Logger.flush();
        Logger.close();
        UploadLogCtrl.startUploadThread();
        CommonService.currentNativeSourcePageInfo = null;
        GlobalVars.isSdkShowing = false;
    }
    
    @Override
    public synchronized void onUpdateWebviewHistory() {
        // Does nothing when visiblePersist is set or the bar has not been built yet.
        if (backPageButton != null && !visiblePersist) {
            final AuthWebView self = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Back-page is enabled only when history exists and the back-game button is
                    // enabled; the base class still receives the raw history flag.
                    boolean enable = hasBackHistory();
                    self.setBackHistroyEnable(enable);
                    if (enable) {
                        // 判断backGameButton是否可用
                        if (backGameButton.isEnabled()) {
                            backPageButton.setEnabled(true);
                        } else {
                            backPageButton.setEnabled(false);
                        }
                    } else {
                        backPageButton.setEnabled(false);
                    }
                }
            });
        }
    }

    private String extractQueryParam(String url, String paramName) {
        if (StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(paramName)) {
            Pattern tokenPattern = Pattern.compile(String.format("[?&#]%s=([a-zA-Z0-9_]+)", paramName));
            Matcher matcher = tokenPattern.matcher(url);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return "";
    }
    
    /**
     * 拦截url
     * @param url url
     * @return 是否拦截
     */
    private boolean interceptUrl(String url) {
        String callbackUrl = thirdPartyParams.getCallbackUrl(); // 结果地址
        String interceptUrl = thirdPartyParams.getInterceptUrl(); // 拦截地址
        int loginType = thirdPartyParams.getLoginType(); 

        // The intercept pattern is compiled on every call and searched anywhere in the URL, not
        // anchored to its start.
        Pattern fakeCallbackPagePattern = Pattern.compile(interceptUrl);
        final Matcher matcher = fakeCallbackPagePattern.matcher(url);
        
        // 是否拦截到特定地址
        if (loginType == 0 && matcher.find()) {
            String tokenParamName = thirdPartyParams.getTokenParamName();
            String token = extractQueryParam(url, tokenParamName);
            // token 是否匹配成功
            if (StringUtils.isNotEmpty(token)) {
                this.stopLoading();
                Logger.log(logTag, "onPageStarted", "拦截代理URL成功,获取token");
                // tokenHandled makes the login call happen once per parameter set, even if several
                // URLs match.
                if (!tokenHandled) {
                    tokenHandled = true;
                    ThirdPartyLoginController.loginIfQq(thirdPartyParams, token, false);
                }
            } else {
                Logger.log(logTag, "onPageStarted", "拦截代理URL,获取token失败");
            }
        } else if (url.startsWith(callbackUrl)) {
            this.stopLoading();
            Logger.log(logTag, "onPageStarted", "拦截callbackURL成功");
            if (!tokenHandled) {
                tokenHandled = true;
                String tokenParamName = thirdPartyParams.getTokenParamName();
                String token = extractQueryParam(url, tokenParamName);
                ThirdPartyLoginController.loginIfQq(thirdPartyParams, token, true);
            }
        }
        
        // Returns the flag rather than whether this URL matched, so after a token is handled every
        // later URL counts as intercepted.
        return tokenHandled;
    }
    
    @Override
    public void loadUrl(String url) {
        // Intercepted URLs, javascript: calls included, never reach the base loader.
        if (!interceptUrl(url)) {
            super.loadUrl(url);
        }
    }

    @Override
    public void onPageStarted(String url) {
        // Pages that have already started are checked too, but they are still passed on;
        // interceptUrl's stopLoading halts a matching one.
        interceptUrl(url);
        super.onPageStarted(url);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.log(logTag, "onNewIntent", " 当activiy已经存在的时候 enterSdkUI ");
        // Reads the "data" extra, treating null as empty, then replaces the login parameters and
        // clears tokenHandled so the new login can be caught and its start URL can load.
        final Bundle bundle = intent.getBundleExtra("data");
        Bundle bundleParams = new Bundle();
        if (bundle != null) {
            bundleParams = bundle;
        }
        Bundle data = bundleParams.getBundle("third_party");
        thirdPartyParams = ThirdPartyLoginItem.fromBundle(data);
        tokenHandled = false;
        loadUrl(thirdPartyParams.getUrl());
    }

}
