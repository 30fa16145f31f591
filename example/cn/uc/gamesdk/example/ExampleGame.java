/*
 * Plays the host game for the SDK: it registers with CoreDispatcher and invokes commands. Every
 * callback and return value is appended to callbacks as a text line, which Player.waitForCallback
 * scans. When the SDK asks the host to open a screen (callback type 0), it reads the "data" bundle
 * from the passed Intent and builds the matching SDK view on the UI thread, keeping web-based
 * views in page. Lifecycle events forwarded through onActivityCallback go on to that page. print
 * is synchronized on the activity, and waitForCallback locks the same object while iterating, so
 * the list is not appended to mid-scan.
 */
package cn.uc.gamesdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.ui.AuthWebView;
import cn.uc.gamesdk.core.ui.CommonCtrl;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.core.ui.SdkWebView;
import cn.uc.gamesdk.core.ui.widget.login.LayoutManager;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例游戏：代表接入 SDK 的游戏（宿主），只做宿主的部分：注册 CoreDispatcher、调用指令、打印收到的每个回调。
 * SDK 请宿主打开界面（回调类型 0）时，在本 Activity 上按 Intent 的 "data" 构建 SDK 的界面，
 * 这是加载本模块的程序（SDK 的壳）的工作；游戏转发的 Activity 回调（ActivityCallback）交给当前界面。
 */
public class ExampleGame extends Activity implements IActivityControl {
    /** 收到的每个回调，按顺序 */
    public final List<String> callbacks = new ArrayList<String>();
    /** SDK 最近打开的网页界面 */
    public WebBridge page;

    public void registerSdk() {
        // The returned Bundle is the host's answer to the SDK; it stays empty for every type
        // except 2.
        CoreDispatcher.getInstance().register(this, getClass().getName(),
                new SdkCallbackListener<Bundle, Bundle>() {
                    @Override
                    public Bundle callback(int type, Bundle params) {
                        Bundle result = new Bundle();
                        if (type == 0) {
                            // Type 0 params must carry a Parcelable "intent" whose "data" extra
                            // holds the screen description read by openSdkUi.
                            final Bundle data = ((Intent) params.getParcelable("intent")).getBundleExtra("data");
                            print("sdk(0) open " + data);
                            // Views must be built on the UI thread, so building is posted there.
                            // The callback returns before the screen exists.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openSdkUi(data);
                                }
                            });
                        } else {
                            print("sdk(" + type + ") " + params);
                        }
                        // Type 2 is also printed by the else branch above. Setting isSuccess true
                        // tells the SDK the game finished binding the guest's data.
                        if (type == 2) {
                            // 游客账号转正：游戏把游客的存档绑定到新账号
                            result.putBoolean("isSuccess", true);
                        }
                        return result;
                    }
                }, null);
    }

    private void openSdkUi(Bundle data) {
        // An unknown work type matches no branch, and nothing is opened.
        int workType = data.getInt("activity_work_type");
        if (workType == LoginGuard.WORK_TYPE_LOGIN_WIDGET) {
            // Login widgets and the type-10 branch leave page unchanged, so lifecycle events keep
            // going to the previously opened web page, if any.
            LayoutManager.getController(this, data.getInt("login_view_type")).refreshPage();
        } else if (workType == LoginGuard.WORK_TYPE_AUTH) {
            page = new AuthWebView(this, data);
            page.addView();
        } else if (workType == SdkWebView.WORK_TYPE_NORMAL || workType == SdkWebView.WORK_TYPE_EMBEDDED) {
            page = new SdkWebView(this, data);
            page.addView();
        } else if (workType == 10) {
            // SDK 的提示框（如游戏更新）借宿主的 Activity 显示
            CommonCtrl.getInstance().setActivity(this).notifyCancel();
        }
    }

    /** 像游戏一样调用 SDK 的指令，回调打印出来 */
    public Bundle invoke(final Commands command, Bundle params) {
        // The listener prints "command -> code data". For example, waitForCallback(game, "Login ->
        // 0") matches a Login callback with code 0.
        Bundle result = CoreDispatcher.getInstance().invoke(command, params, this, new UCCallbackListener<Object>() {
            @Override
            public void callback(int code, Object data) {
                print(command + " -> " + code + " " + data);
            }
        });
        // A null return is not printed; only the listener's line appears for such commands.
        if (result != null) {
            print(command + " returned " + result);
        }
        return result;
    }

    @Override
    public void onActivityCallback(Bundle params) {
        print("activity callback " + params);
        // Only onResume and onPause are forwarded, and only after page has been set. Other events
        // are just printed.
        if (page != null && "onResume".equals(params.getString("event"))) {
            page.onResume();
        } else if (page != null && "onPause".equals(params.getString("event"))) {
            page.onPause();
        }
    }

    /**
     * Each line is also echoed to stdout with a "[game] " prefix.
     */
    private synchronized void print(String line) {
        callbacks.add(line);
        System.out.println("[game] " + line);
    }
}
