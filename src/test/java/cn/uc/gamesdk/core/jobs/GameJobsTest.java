/*
 * Drives the post-login jobs through game.invoke the way a game would, against the stub server
 * from JobsTestBase. Each test checks three things: the callback lines the game records, the
 * requests the stub saw, and the views in the window manager's windows. count scans game.callbacks
 * while holding the game's monitor. waitFor pumps Player.idle up to 250 times until enough
 * matching lines exist, then asserts the exact count, so a duplicate callback fails just as a
 * missing one does. Each test calls init and smsLogin itself, because the base class resets the
 * static SDK state around every test.
 */
package cn.uc.gamesdk.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import cn.uc.gamesdk.bridge.PageScript;
import cn.uc.gamesdk.core.floater.BubbleButton;
import cn.uc.gamesdk.core.floater.BubbleView;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.tip.NotificationView;
import cn.uc.gamesdk.core.ui.SdkWebView;
import cn.uc.gamesdk.core.ui.menu.MenuView2;
import cn.uc.gamesdk.example.ExampleRun;
import cn.uc.gamesdk.example.Player;
import cn.uc.gamesdk.global.FeatureSwitch;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LibCallBackType;
import cn.uc.gamesdk.iface.Commands;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * 游戏登录后调用的各项工作，像游戏一样经 CoreDispatcher.invoke（ExampleGame）调用，对着替身服务器：
 * 支付与U点充值、个人中心与扩展数据、退出框、用户信息与悬浮菜单、Activity 回调与其他模块的回调；
 * 以及它们在未初始化、未登录时的应答
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends JobsTestBase {
	/** 游戏收到的以 prefix 开头、含有各个 parts 的回调个数 */
	private int count(String prefix, String... parts) {
		// A line matches only if it starts with prefix and contains every part. With no parts, the
		// prefix test alone decides, so count("Pay -> -10") counts every line beginning with that
		// text.
		int n = 0;
		synchronized (game) {
			for (String line : game.callbacks) {
				boolean all = line.startsWith(prefix);
				for (String part : parts) {
					all &= line.contains(part);
				}
				n += all ? 1 : 0;
			}
		}
		return n;
	}

	/** 等到这样的回调有 n 个 */
	private void waitFor(int n, String prefix, String... parts) throws Exception {
		// The loop stops as soon as n matches exist, but the assertion checks equality, so
		// overshooting n also fails. After 250 idles without reaching n, the failure message lists
		// every callback seen.
		for (int i = 0; i < 250 && count(prefix, parts) < n; i++) {
			Player.idle();
		}
		assertEquals(prefix + Arrays.toString(parts) + " in " + game.callbacks, n, count(prefix, parts));
	}

	/**
	 * Shorthand that expects exactly one matching callback.
	 */
	private void waitFor(String prefix, String... parts) throws Exception {
		waitFor(1, prefix, parts);
	}

	/** 窗口管理器的各个窗口（游戏的、悬浮按钮、菜单、tips、SDK 网页）中某类视图 */
	private <T> List<T> windows(Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Shadow.extract gives the Robolectric window manager shadow, whose getViews lists each
		// added window root. Player.find is run once per root, so at most one view of the type is
		// taken from each window.
		ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
		for (View v : wm.getViews()) {
			T view = Player.find(v, type);
			if (view != null) {
				found.add(view);
			}
		}
		return found;
	}

	@Test
	public void payAndUPointChargeOpenTheirPagesAndAnswerTheGame() throws Exception {
		Bundle pay = new Bundle();
		pay.putFloat("amount", 6);
		pay.putString("roleId", "r1");
		pay.putString("roleName", "勇者");
		Bundle upoint = new Bundle();
		upoint.putInt("serverId", 7);
		// The synchronous status and the asynchronous callback both carry -10 before init. After
		// init but before login the answer becomes -11, and U-point charge must not send its
		// autoLogin request to the stub.
		assertEquals(-10, game.invoke(Commands.Pay, pay).getInt("status"));
		waitFor("Pay -> -10");
		init();
		game.invoke(Commands.Pay, pay);
		waitFor("Pay -> -11");
		game.invoke(Commands.UPointCharge, upoint);
		waitFor("UPointCharge -> -11");
		assertNull(server.lastRequest("paycenter.upoint.autoLogin"));

		// 支付页面：离线项目的支付页；页面取得游戏的订单，下单（替身服务器答未付款），把结果交给游戏，关闭
		smsLogin("13900000001");
		game.invoke(Commands.Pay, pay);
		// Once logged in, Pay opens the SDK page with entry key pay, whose URL must be the one
		// RexConfCtrl gives for pay.
		waitFor("sdk(0) open", "h5EntryKey=pay", "uiBusiness=pay");
		Player.idle();
		assertTrue(game.page instanceof SdkWebView);
		assertEquals(RexConfCtrl.getEntryUrl("pay"), game.page.currentUrl);
		assertTrue(game.page.currentUrl.endsWith("/pay/index.html"));
		// PageScript works the page's script bridge as call(service, method, callbackId, args).
		// The ids p0 to p3 are what callbackMessage looks for in the answers.
		PageScript script = new PageScript(game.page);
		JSONObject order = PageScript.message(script.call("PayService", "getPaymentInfo", "p0", new JSONObject()))
				.getJSONObject("data");
		assertEquals("r1", order.getString("roleId"));
		assertEquals(6, order.getDouble("amount"), 0);
		// The stub answers the pay request as unpaid, so success is false and the message ends
		// with 未支付.
		script.call("SdkServerService", "callSdkServer", "p1", new JSONObject().put("service", "pay.charge.order.pay")
				.put("data", new JSONObject().put("amount", 6)));
		JSONObject billed = PageScript.callbackMessage(script.waitCallback(), "p1");
		assertFalse(billed.getBoolean("success"));
		assertTrue(billed.getString("msg"), billed.getString("msg").endsWith("未支付"));
		// payNotifyCp with order o1 and code 0 reaches the game as a Pay -> -2 line carrying o1.
		// exitSdk then closes the page, and the game gets Pay -> -500.
		script.call("PayService", "payNotifyCp", "p2", new JSONObject().put("orderId", "o1").put("code", 0));
		waitFor("Pay -> -2", "o1");
		script.call("PayService", "exitSdk", "p3", new JSONObject());
		waitFor("Pay -> -500");

		// U点充值：向服务器取得本会话的充值页url，以 uCharge 打开它
		game.invoke(Commands.UPointCharge, upoint);
		// Expected URL: the stub's base URL, the logged-in ucid, gameId 100 from the init params,
		// serverId 7 from the bundle, and the current session id.
		String url = server.url() + "upoint/h5Recharge?ucid=" + GlobalVars.ucid + "&gameId=100&serverId=7&sid="
				+ GlobalVars.currentSid;
		waitFor("sdk(0) open", "uiBusiness=uCharge", "url=" + url);
		Player.idle();
		assertEquals(url, game.page.currentUrl);
	}

	@Test
	public void extendDataReachesTheServerOnceLoggedIn() throws Exception {
		Bundle zone = new Bundle();
		zone.putString("zoneName", "一区");
		zone.putString("roleId", "r1");
		zone.putString("roleName", "勇者");
		// Before init the answer is -10, after init it is -11. The NotifyZone sent while not
		// logged in must leave no gameData request behind.
		game.invoke(Commands.EnterUserCenter, new Bundle());
		waitFor("EnterUserCenter -> -10");
		init();
		game.invoke(Commands.EnterUserCenter, new Bundle());
		waitFor("EnterUserCenter -> -11");
		game.invoke(Commands.NotifyZone, zone);

		smsLogin("13900000001");
		// The data string is not valid JSON, so this submission is dropped. Ten idles give any
		// stray request time to appear before the null check.
		Bundle bad = new Bundle();
		bad.putString("type", "loginGameRole");
		bad.putString("data", "{level:");
		game.invoke(Commands.SubmitExtendData, bad);
		for (int i = 0; i < 10; i++) {
			Player.idle();
		}
		assertNull("未登录时的区服、不是JSON的数据不上报", server.lastRequest("ucid.game.gameData"));

		// The same zone sent after login reaches ucid.game.gameData with the current sid and
		// category notifyZone.
		game.invoke(Commands.NotifyZone, zone);
		Player.waitForRequest(server, "ucid.game.gameData");
		JSONObject sent = server.lastRequest("ucid.game.gameData").getJSONObject("data");
		assertEquals(GlobalVars.currentSid, sent.getString("sid"));
		assertEquals("notifyZone", sent.getJSONObject("gameData").getString("category"));
		assertEquals("一区", sent.getJSONObject("gameData").getJSONObject("content").getString("zoneName"));
		Bundle level = new Bundle();
		level.putString("type", "loginGameRole");
		level.putString("data", "{\"level\":3}");
		game.invoke(Commands.SubmitExtendData, level);
		// Idles until the last gameData request is no longer the notifyZone one, meaning the
		// loginGameRole submission has arrived. The level arrives as parsed JSON and is read back
		// as the integer 3.
		for (int i = 0; i < 250 && "notifyZone".equals(server.lastRequest("ucid.game.gameData")
				.getJSONObject("data").getJSONObject("gameData").getString("category")); i++) {
			Player.idle();
		}
		sent = server.lastRequest("ucid.game.gameData").getJSONObject("data").getJSONObject("gameData");
		assertEquals("loginGameRole", sent.getString("category"));
		assertEquals(3, sent.getJSONObject("content").getInt("level"));
	}

	@Test
	public void exitDialogContinuesOrExitsUnlessTheSwitchSkipsIt() throws Exception {
		// A back press on the exit dialog answers -702. Clicking 继续游戏 answers -703 and dismisses
		// the dialog.
		init();
		game.invoke(Commands.ExitSdk, new Bundle());
		Player.idle();
		ShadowDialog.getLatestDialog().onBackPressed();
		waitFor("ExitSdk -> -702");

		game.invoke(Commands.ExitSdk, new Bundle());
		Player.idle();
		Player.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续游戏");
		waitFor("ExitSdk -> -703");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// 系统配置的开关 disableExitDialog 打开时不显示退出框，直接退出
		server.putConfig("switch", new JSONArray().put(new JSONObject().put("disableExitDialog", 1)));
		try {
			// Running InitSdk again makes the SDK fetch the new switch config, and the loop idles
			// until FeatureSwitch reports the switch on.
			game.invoke(Commands.InitSdk, ExampleRun.initParams(server));
			for (int i = 0; i < 250 && !FeatureSwitch.isSwitchOn("disableExitDialog"); i++) {
				Player.idle();
			}
			int dialogs = ShadowDialog.getShownDialogs().size();
			game.invoke(Commands.ExitSdk, new Bundle());
			// Two -702 lines are expected because the back press above already produced one. An
			// unchanged shown-dialog count proves no exit dialog appeared.
			waitFor(2, "ExitSdk -> -702");
			assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		} finally {
			// The switch is static state, so it is turned off in finally even when an assertion
			// fails. Otherwise later tests would skip the dialog.
			FeatureSwitch.set("disableExitDialog", false);
		}
	}

	@Test
	public void userInfoAndTheFloatMenu() throws Exception {
		init();
		// Registers a second account directly on the stub, bypassing the SDK, so the friend list
		// has nick-friend to return.
		HttpWorker2.postRaw(null, "ucid.user.register", new JSONObject().put("name", "friend")
				.put("password", "pw123456").put("nickName", "nick-friend").toString(), "core_3.3.7");
		smsLogin("13900000001");
		String sid = game.invoke(Commands.GetSid, new Bundle()).getString("sid");
		game.invoke(Commands.IsUCVip, new Bundle());
		waitFor("IsUCVip -> 0 false");
		// The vip check must carry the same sid that GetSid returned. The stub answers false for
		// it and level 0 for the vip info.
		assertEquals(sid, server.lastRequest("ucid.vip.isVip").getString("sid"));
		game.invoke(Commands.GetUCVipInfo, new Bundle());
		waitFor("GetUCVipInfo -> 0", "\"level\":0");
		Bundle page = new Bundle();
		page.putInt("page", 1);
		page.putInt("count", 10);
		// Asks for page 1 with 10 per page, which must include the friend registered above.
		game.invoke(Commands.GetUCZoneFriendList, page);
		waitFor("GetUCZoneFriendList -> 0", "nick-friend");

		// 悬浮按钮：点开菜单，按“论坛”进入论坛页面（-700），页面关闭后回到游戏（-701）
		Bundle floater = new Bundle();
		// CreateFloatButton returns status 0 at once. The same bundle is then filled with position
		// and visibility for ShowFloatButton.
		assertEquals(0, game.invoke(Commands.CreateFloatButton, floater).getInt("status"));
		floater.putDouble("x", 0);
		floater.putDouble("y", 50);
		floater.putBoolean("visible", true);
		game.invoke(Commands.ShowFloatButton, floater);
		Player.idle();
		// Takes the first window found holding each view type.
		BubbleButton button = windows(BubbleButton.class).get(0);
		// 气泡数由广播更新：降到0时气泡隐去，关闭菜单后也不带着旧数再出现
		BubbleView bubble = windows(BubbleView.class).get(0);
		// The number extra of this broadcast drives the bubble: 3 shows it and 0 hides it.
		game.sendBroadcast(new Intent("uc.bubble.update.action").putExtra("number", 3));
		Player.idle();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		game.sendBroadcast(new Intent("uc.bubble.update.action").putExtra("number", 0));
		Player.idle();
		assertEquals(View.GONE, bubble.getVisibility());
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, act as a tap that opens the menu
		// window.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Player.idle();
		Player.click(windows(MenuView2.class).get(0), "论坛");
		// After the menu click, the bubble stays gone rather than coming back with the old count.
		assertEquals(View.GONE, bubble.getVisibility());
		waitFor("sdk(0) open", "h5EntryKey=bbs", "uiBusiness=bbs");
		waitFor("CreateFloatButton -> -700");
		Player.idle();
		// exitSdk from the forum page closes it.
		new PageScript(game.page).call("LoginService", "exitSdk", "b1", new JSONObject());
		waitFor("CreateFloatButton -> -701");

		// After DestroyFloatButton, no window holds a BubbleButton.
		game.invoke(Commands.DestroyFloatButton, floater);
		Player.idle();
		assertTrue(windows(BubbleButton.class).isEmpty());
	}

	@Test
	public void activityAndLibraryCallbacks() throws Exception {
		init();
		// A type 0 tip with a content URL on the stub. After login it is shown once
		// firstTipsDispalyDelay seconds pass on the main looper.
		server.addTip(new JSONObject().put("id", "t1").put("code", "c1").put("type", 0).put("content", "新活动")
				.put("contentUrl", server.url() + "tips/t1"));
		smsLogin("13900000001");
		Bundle pause = new Bundle();
		pause.putString("event", "onPause");
		// onPause is handed back to the game as an activity callback line carrying event=onPause.
		game.invoke(Commands.ActivityCallback, pause);
		waitFor("activity callback", "event=onPause");

		// 其他模块：停止显示 tips
		ShadowLooper.idleMainLooper(GlobalVars.firstTipsDispalyDelay, TimeUnit.SECONDS);
		for (int i = 0; i < 250 && windows(NotificationView.class).isEmpty(); i++) {
			Player.idle();
		}
		assertEquals(1, windows(NotificationView.class).size());
		// The library callback with STOP_NOTIFICATION_SHOW removes the NotificationView window.
		GlobalVars.libListener.callback(1, LibCallBackType.STOP_NOTIFICATION_SHOW);
		Player.idle();
		assertTrue(windows(NotificationView.class).isEmpty());

		// 清除网页的内存缓存
		game.invoke(Commands.EnterUserCenter, new Bundle());
		waitFor("sdk(0) open", "uiBusiness=userCenter");
		Player.idle();
		// The user center page's WebView must get clearCache from CLEAR_WEBVIEW_RAMCACHE, with
		// includeDiskFiles false.
		WebView web = Player.find(game.page.rootLayout, WebView.class);
		assertFalse(shadowOf(web).wasClearCacheCalled());
		GlobalVars.libListener.callback(1, LibCallBackType.CLEAR_WEBVIEW_RAMCACHE);
		Player.idle();
		assertTrue(shadowOf(web).wasClearCacheCalled());
		assertFalse(shadowOf(web).didClearCacheIncludeDiskFiles());

		// 从服务器同步本机登录过的UC号
		String ucid = String.valueOf(GlobalVars.ucid);
		// The ucid is absent from the local store before the sync. The checks follow the callback
		// with no idle in between, so both the request and the store update happen within the
		// call.
		assertNull(AccountStores.ucAccountStore().findByAccount(ucid));
		GlobalVars.libListener.callback(1, LibCallBackType.SYNC_UCIDHISTORY_REMOTE);
		assertNotNull(server.lastRequest("ucid.user.ucidHistory"));
		assertNotNull(AccountStores.ucAccountStore().findByAccount(ucid));

		// 登录态失效：请重新登录，再次显示登录界面
		int opened = count("sdk(0) open", "activity_work_type=5");
		GlobalVars.libListener.callback(1, LibCallBackType.ENTER_SDKUI_LOGIN);
		Player.idle();
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", game.invoke(Commands.GetSid, new Bundle()).getString("sid"));
		waitFor(opened + 1, "sdk(0) open", "activity_work_type=5");
	}

	@Test
	public void uPointChargeAnsweredWithoutDataClosesItsProgressDialog() throws Exception {
		init();
		smsLogin("13900000001");
		// 服务器答成功，却没有带回数据
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "{\"state\":{\"code\":1,\"msg\":\"\"}}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		bare.start();
		// Points the SDK at this bare server instead of the stub. stopGame later resets the host
		// to empty.
		ServerUrls.setServerHost("http://127.0.0.1:" + bare.getAddress().getPort() + "/");
		Bundle upoint = new Bundle();
		upoint.putInt("serverId", 7);
		game.invoke(Commands.UPointCharge, upoint);
		// The latest dialog right after the invoke is the progress dialog. The loop idles until it
		// closes, for at most 250 rounds.
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 250 && progress.isShowing(); i++) {
			Player.idle();
		}
		bare.stop(0);
		assertFalse("加载框关闭", progress.isShowing());
		// The data-less answer ends in the busy-network toast.
		assertEquals("网络繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());
	}
}
