/*
 * Runs one full host session against SdkServerStub inside Robolectric. It starts the server,
 * builds and registers ExampleGame, then invokes SDK commands in a fixed order: init, logout
 * listener, login, session queries, zone, pay, float button, logout and exit. Between steps,
 * Player waits on the game's printed callback lines or on server requests, and acts on the SDK's
 * dialogs as a player would. The payment page's script is replayed through PageScript. A wait that
 * times out returns null rather than failing, so the run continues, and the server is stopped in
 * finally whatever happens.
 */
package cn.uc.gamesdk.example;

import android.os.Bundle;

import cn.uc.gamesdk.bridge.PageScript;
import cn.uc.gamesdk.core.ui.account.LoginInputPage;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.stubs.SdkServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 示例的启动：在 Robolectric 上启动替身服务器和示例游戏，像游戏一样依次调用 SDK 的指令，
 * 玩家在 SDK 的界面上操作，页面脚本的调用经桥的入口发出；游戏收到的每个回调都打印出来（[game] 开头）。
 * 运行：mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /** 初始化参数：调试主机指向替身服务器；游戏没有接入资源更新模块 */
    public static Bundle initParams(SdkServerStub server) {
        Bundle debug = new Bundle();
        debug.putString("debugHost", server.url());
        debug.putBoolean("rexUpdateEnable", false);
        Bundle game = new Bundle();
        game.putInt("cpId", 1);
        game.putInt("gameId", 100);
        game.putInt("serverId", 1);
        game.putBoolean("enableUserChange", true);
        game.putBundle("debugConfig", debug);
        Bundle params = new Bundle();
        params.putBundle("gameParam", game);
        return params;
    }

    /** 玩家用手机号和短信验证码登录（首次登录时 SDK 显示的页面） */
    public static void smsLogin(SdkServerStub server, String mobile) throws Exception {
        LoginInputPage phonePage = Player.page(LoginInputPage.class, 1);
        phonePage.setAccount(mobile);
        Player.click(phonePage, "发送验证码");
        // Waiting for the sendSmsCode request before reading server.smsCode gives the server the
        // chance to issue a code for this number.
        Player.waitForRequest(server, "auth.captcha.sendSmsCode");
        LoginInputPage codePage = Player.page(LoginInputPage.class, 2);
        codePage.setAccount(server.smsCode(mobile));
        Player.click(codePage, "进入游戏");
    }

    @Test
    public void run() throws Exception {
        SdkServerStub server = SdkServerStub.start();
        try {
            // setup() takes the activity through create, start and resume, so it can host the
            // views the SDK adds.
            ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
            game.registerSdk();

            game.invoke(Commands.InitSdk, initParams(server));
            // The prefix "InitSdk -> " matches any status code, so the run continues whether init
            // reported success or not.
            Player.waitForCallback(game, "InitSdk -> ");
            // This registration produces the "SetLogoutNotifyListener -> " line that is awaited
            // after Logout.
            game.invoke(Commands.SetLogoutNotifyListener, new Bundle());

            game.invoke(Commands.Login, new Bundle());
            smsLogin(server, "13800000000");
            Player.waitForCallback(game, "Login -> 0");

            game.invoke(Commands.GetSid, new Bundle());
            game.invoke(Commands.IsUCVip, new Bundle());
            Player.waitForCallback(game, "IsUCVip -> ");
            Bundle zone = new Bundle();
            zone.putString("zoneName", "一区");
            zone.putString("roleId", "r1");
            zone.putString("roleName", "勇者");
            game.invoke(Commands.NotifyZone, zone);

            Bundle pay = new Bundle();
            pay.putFloat("amount", 6);
            pay.putString("roleId", "r1");
            pay.putString("roleName", "勇者");
            game.invoke(Commands.Pay, pay);
            // Idling lets a posted openSdkUi run. page stays null unless the SDK opened a
            // web-based screen, and only then are the script steps below replayed.
            Player.idle();
            if (game.page != null) {
                // 支付页面的脚本：下单（替身服务器答未付款），再把结果交给 SDK
                PageScript script = new PageScript(game.page);
                // The answer is read through waitCallback, which polls the queue that asynchronous
                // actions fill, rather than from call's return value.
                script.call("SdkServerService", "callSdkServer", "p1", new JSONObject()
                        .put("service", "pay.charge.order.pay").put("data", new JSONObject().put("amount", 6)));
                System.out.println("[page] " + script.waitCallback());
                script.call("PayService", "payNotifyCp", "p2", new JSONObject().put("orderId", "").put("code", 0));
                Player.waitForCallback(game, "Pay -> ");
            }

            Bundle floater = new Bundle();
            // The same floater bundle goes to create, show and destroy. x, y and visible are added
            // only after CreateFloatButton has been invoked.
            game.invoke(Commands.CreateFloatButton, floater);
            floater.putDouble("x", 0);
            floater.putDouble("y", 50);
            floater.putBoolean("visible", true);
            game.invoke(Commands.ShowFloatButton, floater);
            game.invoke(Commands.DestroyFloatButton, floater);

            game.invoke(Commands.Logout, new Bundle());
            Player.waitForCallback(game, "SetLogoutNotifyListener -> ");

            game.invoke(Commands.ExitSdk, new Bundle());
            // Idling lets the exit dialog be shown, so getLatestDialog picks it up.
            Player.idle();
            // 退出框（未装九游时为九游的推荐）：玩家按返回键退出
            ShadowDialog.getLatestDialog().onBackPressed();
            Player.waitForCallback(game, "ExitSdk -> ");
        } finally {
            server.stop();
        }
    }
}
