/*
 * Routes SDK commands to their handlers in the core module. A static table maps commands to
 * commander classes, and invoke creates a new instance of the mapped class on each call and passes
 * it the command, parameters, activity and listener. ActivityCallback is instead forwarded
 * straight to the activity control. register stores the game class name, the context and a library
 * callback listener in globals, and that listener reacts to library events such as forced re-login
 * and cache clearing. getInstance shares one instance, and building an instance also sets the
 * module version and the log source.
 */
package cn.uc.gamesdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.commander.CommonCommander;
import cn.uc.gamesdk.core.commander.FloatButtonCall;
import cn.uc.gamesdk.core.commander.InitCommander;
import cn.uc.gamesdk.core.commander.LoginCommander;
import cn.uc.gamesdk.core.commander.PayCommander;
import cn.uc.gamesdk.core.commander.UserInfoCall;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.NotificationController;
import cn.uc.gamesdk.core.context.SdkContext;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LibCallBackType;
import cn.uc.gamesdk.global.UniversalCallback;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.Dispatcher;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.iface.IDispatcher;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

import java.util.HashMap;

public class CoreDispatcher extends Dispatcher{
    public static final String DISPATCHER_NAME = "core";
    public static final String CLASS_NAME = "Core::Dispatcher";
    /**
     * Set by getInstance and also by the public constructor, so getInstance returns the most
     * recently built dispatcher.
     */
    private static CoreDispatcher _coreDispatcher = null;
    /**
     * Several commands share one class, so the class decides what runs; for example, Login, Logout
     * and BindGuest all create a LoginCommander.
     */
    private static HashMap<Commands, Class> apiClassMap = new HashMap<>();
    public static final String MVE = "core_3.3.7";

    static {
        apiClassMap.put(Commands.InitSdk, InitCommander.class);
        apiClassMap.put(Commands.Pay, PayCommander.class);
        apiClassMap.put(Commands.UPointCharge, PayCommander.class);
        apiClassMap.put(Commands.LoginGuest, LoginCommander.class);
        apiClassMap.put(Commands.BindGuest, LoginCommander.class);
        apiClassMap.put(Commands.Login, LoginCommander.class);
        apiClassMap.put(Commands.Logout, LoginCommander.class);
        apiClassMap.put(Commands.SetLogoutNotifyListener, LoginCommander.class);
        apiClassMap.put(Commands.EnterUI, CommonCommander.class);
        apiClassMap.put(Commands.EnterUserCenter, CommonCommander.class);
        apiClassMap.put(Commands.SubmitExtendData, CommonCommander.class);
        apiClassMap.put(Commands.NotifyZone, CommonCommander.class);
        apiClassMap.put(Commands.ExitSdk, CommonCommander.class);
        apiClassMap.put(Commands.GetUCVipInfo, UserInfoCall.class);
        apiClassMap.put(Commands.GetUCZoneFriendList, UserInfoCall.class);
        apiClassMap.put(Commands.GetSid, UserInfoCall.class);
        apiClassMap.put(Commands.IsUCVip, UserInfoCall.class);
        apiClassMap.put(Commands.CreateFloatButton, FloatButtonCall.class);
        apiClassMap.put(Commands.ShowFloatButton, FloatButtonCall.class);
        apiClassMap.put(Commands.DestroyFloatButton, FloatButtonCall.class);
    }

    public static synchronized CoreDispatcher getInstance() {
        // The method is synchronized, so concurrent first calls through getInstance create only
        // one instance.
        if (_coreDispatcher == null) {
            _coreDispatcher = new CoreDispatcher();
        }
        return _coreDispatcher;
    }

    public CoreDispatcher() {
        // Later Logger.log calls pass this value as the module version.
        AppConfig.moduleVersion = MVE;//模块版本号
        Logger.setLogSource(DISPATCHER_NAME);
        _coreDispatcher = this;
    }

    public Bundle invoke(Commands command, Bundle params, Activity activity,
                         UCCallbackListener<?> callbackListener) {
        switch (command) {
            case ActivityCallback:
                Log.d(CLASS_NAME, "==activity callback==");
                // The instanceof test already rejects null. Any other activity is ignored, and the
                // call falls through to the FAIL result.
                if (activity != null && activity instanceof IActivityControl) {
                    SdkContext.getInstance().getActivityControl(activity).onActivityCallback(params);
                }
                break;
            default:
                Class apiCommander = apiClassMap.get(command);
                if (apiCommander != null) {
                    try {
                        // newInstance needs an accessible no-argument constructor, and the class
                        // must implement ICall. The commander's Bundle is returned unchanged.
                        return ((ICall)apiCommander.newInstance())
                                .call(command, params, activity, callbackListener);
                    } catch (InstantiationException e) {
                        // Creation failures are only printed, and the call ends with the generic
                        // FAIL bundle, which carries no msg.
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.log(CLASS_NAME, "invoke", "INNER",
                            String.format("%s模块中没有定义%s接口", DISPATCHER_NAME, command.toString()),
                            null, 2, AppConfig.moduleVersion);
                    // Unlike the fallback below, this result names the module and the command in
                    // msg.
                    Bundle result = new Bundle();
                    result.putInt("status", UCGameSDKStatusCode.FAIL);
                    result.putString("msg",
                            String.format("%s模块中没有定义%s接口", DISPATCHER_NAME, command.toString()));
                    return result;
                }
        }
        // Reached by ActivityCallback and by failed instantiation, so status is FAIL even when the
        // activity was notified.
        Bundle result = new Bundle();
        result.putInt("status", UCGameSDKStatusCode.FAIL);
        return result;
    }

    @Override
    public void register(
            Context context, String gameClassName,
            SdkCallbackListener<Bundle, Bundle> callbackListener,
            HashMap<Commands, IDispatcher> otherDispatcherList) {
        Log.d(CLASS_NAME, "==Core Dispatcher register==");
        // this.context is read only after the base class registration has run.
        super.register(context, gameClassName, callbackListener, otherDispatcherList);
        AppConfig.gameClassName = gameClassName;
        GlobalVars.context = this.context;
        // libListener is an instance field, initialised before the constructor body runs, so it is
        // already non-null when register publishes it.
        GlobalVars.libListener = libListener;
    }

    /**
     * Receives events from other libraries through GlobalVars.libListener; event types without a
     * case here are ignored.
     */
    private UniversalCallback<LibCallBackType> libListener = new UniversalCallback<LibCallBackType>() {

        @Override
        public void callback(Integer key, LibCallBackType value) {
            handleLibCallback(key, value);
        }

        public void handleLibCallback(final Integer key,
                                      final LibCallBackType callbackType) {
            switch (callbackType) {
                case ENTER_SDKUI_LOGIN:
                    ToastUtil.show("请重新登录");
                    // The flag is set before a route is chosen, so both routes see it.
                    SdkPreference.setForceShowLogin(true);
                    if (GlobalVars.isUsingLoginWidget) {
                        // Account type 0 goes to native page 6, and any other type goes to page 3.
                        if (SdkPreference.getUserAccountType() == 0) {
                            LoginGuard.jumpToNativePage(6);
                        } else {
                            LoginGuard.jumpToNativePage(3);
                        }
                        // In the widget route the page is opened before user state is reset; in
                        // the other route the state is reset before the login request.
                        SdkContext.getInstance().resetUserState();
                    } else {
                        SdkContext.getInstance().resetUserState();
                        LoginGuard.request("login", "", "", "login");
                    }
                    break;
                case CLEAR_WEBVIEW_RAMCACHE:
                    WebBridge.toClearWebviewRAMCacheOnce();
                    break;
                case STOP_NOTIFICATION_SHOW:
                    NotificationController.release();
                    break;
                case SYNC_UCIDHISTORY_REMOTE:
                    // context is the dispatcher's inherited field, the same value that register
                    // copies to GlobalVars.context.
                    LoginController.syncUcidHistoryRemote(context);
                    break;
            }
        }
    };
}
