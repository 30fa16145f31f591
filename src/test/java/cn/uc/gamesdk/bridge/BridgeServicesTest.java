/*
 * Drives the bridge services from a simulated page script under Robolectric and checks each result
 * path. Synchronous actions answer through the prompt return value, and asynchronous ones through
 * callback script that waitCallback collects. Pay results go through the game's pay callback once
 * the main looper is idled. SdkServerStub, a local server, receives the requests bound for the
 * server.
 */
package cn.uc.gamesdk.bridge;

import static cn.uc.gamesdk.bridge.PageScript.callbackMessage;
import static cn.uc.gamesdk.bridge.PageScript.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.stubs.SdkServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * 页面脚本经桥调用 CommonService、LoginService、PayService、SdkServerService 的action, 结果回到页面:
 * 同步action为prompt的返回值, 异步action为送往回调ID的回调js.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeServicesTest {

	@Test
	public void servicesAnswerThePageCallback() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Services read GlobalVars.context, so it must be set before the page calls them.
		GlobalVars.context = activity.getApplicationContext();
		PageScript page = new PageScript(activity);
		SdkServerStub server = SdkServerStub.start();
		try {
			// 同步action: 结果即prompt的返回值
			assertTrue(message(page.call("CommonService", "setPageParams", "c1", new JSONObject().put("key", "k").put("value", "v"))).getBoolean("success"));
			assertEquals("v", message(page.call("CommonService", "getPageParams", "c2", new JSONObject().put("key", "k"))).getString("data"));
			// An empty game account title makes getLoginConfig report that game-account login is
			// not allowed.
			GlobalVars.gameAccountTitle = "";
			assertFalse(message(page.call("LoginService", "getLoginConfig", "c3", new JSONObject())).getJSONObject("data").getBoolean("allowGameLogin"));

			// 支付页面的结果经PayService交给游戏的支付回调
			final JSONObject[] paid = new JSONObject[1];
			// Starts at 99, so the asserts prove the callback really ran and set the code.
			final int[] payCode = { 99 };
			CpNotifier.setPayCallback(new UCCallbackListener<JSONObject>() {
				public void callback(int code, JSONObject order) {
					payCode[0] = code;
					paid[0] = order;
				}
			});
			page.call("PayService", "payNotifyCp", "c4", new JSONObject().put("orderId", "o1").put("orderAmount", 6).put("code", 1));
			// Idling the main looper runs the work the service posted, so the game callback has
			// fired before the asserts.
			ShadowLooper.idleMainLooper();
			assertEquals(0, payCode[0]);
			assertEquals("o1", paid[0].getString("orderId"));
			page.call("PayService", "payNotifyCp", "c8", new JSONObject().put("orderId", "o3").put("code", 0));
			ShadowLooper.idleMainLooper();
			// A page code of 0 reaches the game as -2, while the page code 1 above reached it as
			// 0.
			assertEquals(-2, payCode[0]);

			// 异步action: 结果以回调js送回页面的回调ID; 计费请求到达服务端(未登录, 服务端拒绝)
			assertEquals("", page.call("PayService", "cmccGamePay", "c5", new JSONObject().put("payUrl", server.url())
					.put("token", "t").put("tradeId", "o2").put("orderAmount", 6)));
			// The server rejects the charge as not logged in, and its error code comes back in the
			// callback for c5.
			assertEquals(SdkServerStub.NOT_LOGGED_IN, callbackMessage(page.waitCallback(), "c5").getInt("code"));
			assertEquals("t", server.lastRequest("pay.charge.cmccGame.pay").getJSONObject("data").getString("token"));

			// callSdkServer sends to the configured server host, so the host points at the local
			// server for this call.
			ServerUrls.setServerHost(server.url());
			page.call("SdkServerService", "callSdkServer", "c6", new JSONObject().put("service", "ucid.vip.isVip").put("data", new JSONObject()));
			assertFalse(callbackMessage(page.waitCallback(), "c6").getBoolean("success"));

			// 支付宝插件未安装: 服务保留回调, 稍后回送 -9
			assertEquals("", page.call("PayService", "alixPay", "c7", new JSONObject().put("payInfo", "x")));
			assertEquals(-9, callbackMessage(page.waitCallback(), "c7").getInt("code"));
			// After the -9 callback, nothing else is queued for the page.
			assertEquals("", page.poll());
		} finally {
			// Restoring the host and stopping the server keep later tests from reaching a server
			// that is gone.
			ServerUrls.setServerHost("");
			server.stop();
		}
	}

	@Test
	public void jumpToLoginWidgetWithoutDataSucceeds() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalVars.context = activity.getApplicationContext();
		PageScript page = new PageScript(activity);
		// Without a data object the jump still answers success through callback j1.
		page.call("LoginService", "jumpToLoginWidget", "j1", new JSONObject().put("uiBusiness", "loginWidget"));
		assertTrue(callbackMessage(page.waitCallback(), "j1").getBoolean("success"));
	}
}
