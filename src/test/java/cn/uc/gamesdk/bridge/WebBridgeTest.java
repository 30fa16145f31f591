/*
 * Exercises WebBridge through a simulated page under Robolectric; setUp gives each test a fresh
 * Activity, PageScript and bridge. The tests cover the Storage service on a real SQLite file, SMS
 * sending through PhoneService with SIM and permission checks, and refusal of unknown services and
 * untrusted pages. They also cover how BridgeWebViewClient routes navigation and serves local
 * files, turning scrolling off, and loading an HTTP page as HTML from a local server. Results are
 * read from the prompt return value, from queued callback script through poll, or from Robolectric
 * shadows.
 */
package cn.uc.gamesdk.bridge;

import static cn.uc.gamesdk.bridge.PageScript.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;

import cn.uc.gamesdk.core.util.StreamUtils;
import cn.uc.gamesdk.global.GlobalVars;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebView;

/**
 * 桥: 页面脚本经prompt入口调用服务(Storage、PhoneService、找不到的服务与action、非信任页面), 页面内的跳转与本地文件.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
	private Activity activity;
	private PageScript page;
	private WebBridge bridge;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Bridge services read GlobalVars.context, so it is set before the PageScript is built.
		GlobalVars.context = activity.getApplicationContext();
		page = new PageScript(activity);
		bridge = page.bridge;
	}

	@Test
	public void storageRunsSqlOnRealDatabase() throws Exception {
		JSONObject open = new JSONObject().put("name", "bridgetest").put("version", "1.0")
				.put("displayName", "t").put("size", 1024);
		// Status 1 means the database opened; this reply is synchronous.
		assertEquals(1, new JSONObject(page.call("Storage", "openDatabase", "cb1", open)).getInt("status"));

		page.call("Storage", "executeSql", "cb2", new JSONObject().put("query", "CREATE TABLE role (name TEXT, grade INTEGER)")
				.put("params", JSONObject.NULL).put("tx_id", "t1"));
		// executeSql results arrive as queued storage script naming the tx_id. A statement with no
		// result set completes with an empty string.
		assertEquals("bridge.require('bridge/plugin/android/storage').completeQuery('t1', '');", page.poll());

		page.call("Storage", "executeSql", "cb3", new JSONObject().put("query", "INSERT INTO role VALUES (?, ?)")
				.put("params", new JSONArray().put("hero").put(7)).put("tx_id", "t2"));
		// An INSERT completes with an empty JSON array.
		assertEquals("bridge.require('bridge/plugin/android/storage').completeQuery('t2', []);", page.poll());

		page.call("Storage", "executeSql", "cb4", new JSONObject().put("query", "SELECT name, grade FROM role WHERE grade > ?")
				.put("params", new JSONArray().put(5)).put("tx_id", "t3"));
		// Rows come back as JSON objects with every column as a string, so the integer 7 reads as
		// "7".
		assertEquals("bridge.require('bridge/plugin/android/storage').completeQuery('t3', [{\"name\":\"hero\",\"grade\":\"7\"}]);", page.poll());
		// The file on disk is the database name with a .db suffix.
		assertTrue(new File(activity.getDatabasePath("bridgetest").getAbsolutePath() + ".db").exists());

		// SQL出错时回送fail, 缺少参数时答复JSON错误
		page.call("Storage", "executeSql", "cb5", new JSONObject().put("query", "SELECT * FROM missing")
				.put("params", JSONObject.NULL).put("tx_id", "t4"));
		String fail = page.poll();
		// The SQLite error text is passed to fail, with the transaction id as the last argument.
		assertTrue(fail, fail.startsWith("bridge.require('bridge/plugin/android/storage').fail(\"no such table") && fail.endsWith(",'t4');"));
		// An executeSql call without query or tx_id answers synchronously with status 2 and queues
		// no script.
		assertEquals(2, new JSONObject(page.call("Storage", "executeSql", "cb6", new JSONObject())).getInt("status"));
		assertEquals("", page.poll());
		bridge.onDestroy(); // 关闭数据库
	}

	@Test
	public void phoneServiceSendsSmsWhenSimReadyAndPermitted() throws Exception {
		JSONObject sms = new JSONObject().put("dstAddr", "10086").put("text", "hello");
		ShadowTelephonyManager telephony = Shadows.shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// With the SIM absent, the service refuses before it looks at permissions.
		telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("SIM卡不可用", message(page.call("PhoneService", "smsSendMessage", "cb1", sms)).getString("msg"));
		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
		// A ready SIM without the SEND_SMS permission fails with the permission message.
		JSONObject refused = message(page.call("PhoneService", "smsSendMessage", "cb2", sms));
		assertFalse(refused.getBoolean("success"));
		assertEquals("应用程序没有发送短信的权限", refused.getString("msg"));

		// Granting SEND_SMS on the shadow application lets the third call go through.
		Shadows.shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.SEND_SMS);
		assertTrue(message(page.call("PhoneService", "smsSendMessage", "cb3", sms)).getBoolean("success"));
		// The shadow SmsManager records the last text sent, which shows that the destination and
		// body were passed on unchanged.
		ShadowSmsManager.TextSmsParams params = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", params.getDestinationAddress());
		assertEquals("hello", params.getText());
	}

	@Test
	public void unknownServiceOrActionAndUntrustedPageAreRefused() throws Exception {
		JSONObject noService = message(page.call("NoService", "run", "cb1", new JSONObject()));
		assertFalse(noService.getBoolean("success"));
		// An unknown service and a known service with an unknown action give the same message
		// format.
		assertEquals("Service=NoService,Action=run not found", noService.getString("msg"));
		JSONObject noAction = message(page.call("PhoneService", "dial", "cb2", new JSONObject()));
		assertEquals("Service=PhoneService,Action=dial not found", noAction.getString("msg"));

		// 非信任域名的页面不能调用服务; 信任域名的子域名可以
		assertNull(page.call("http://evil.example.com/a.html", "PhoneService", "dial", "cb3", new JSONObject()));
		// trustDomainList is static, so the finally block clears it and other tests do not see the
		// added domain.
		TrustDomain.trustDomainList.add("9game.cn");
		try {
			// A subdomain of a trusted domain reaches the service, which then reports the action
			// as not found.
			assertTrue(page.call("https://m.9game.cn/a.html", "PhoneService", "dial", "cb4", new JSONObject()).contains("not found"));
			// A host that only begins with the trusted domain but belongs to another one gets no
			// answer at all.
			assertNull(page.call("https://9game.cn.evil.com/a.html", "PhoneService", "dial", "cb5", new JSONObject()));
		} finally {
			TrustDomain.trustDomainList.clear();
		}
	}

	@Test
	public void webViewClientRoutesNavigationAndLocalFiles() throws Exception {
		// The client wraps the same bridge that the page uses.
		BridgeWebViewClient client = new BridgeWebViewClient11(bridge);
		ShadowActivity shadow = Shadows.shadowOf(activity);

		// 其他协议与非信任域名交给外部应用, 本地页面在桥中打开
		assertTrue(client.shouldOverrideUrlLoading(bridge.webView, "tel:10086"));
		// A non-web scheme is handed to another app through an intent that carries the URL.
		assertEquals("tel:10086", shadow.getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(bridge.webView, "http://evil.example.com/a.html");
		assertEquals("http://evil.example.com/a.html", shadow.getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(bridge.webView, "file:///android_asset/ucgamesdk/ui/b.html");
		// A local asset page starts no activity and is pushed on the bridge's URL stack instead.
		assertNull(shadow.getNextStartedActivity());
		assertEquals("file:///android_asset/ucgamesdk/ui/b.html", bridge.peekAtUrlStack());

		// 带查询串的本地文件去掉查询串读出, 其他请求不拦截
		String asset = "file:///android_asset/ucgamesdk/config/statcost_filter.ini";
		// The query string and fragment are stripped and the asset is read from the remaining
		// path; this needs the asset file in the test assets.
		WebResourceResponse response = client.shouldInterceptRequest(bridge.webView, asset + "?a=1#top");
		InputStream expected = activity.getAssets().open("ucgamesdk/config/statcost_filter.ini");
		assertEquals(StreamUtils.readString(expected), StreamUtils.readString(response.getData()));
		// Without a query string the request is not intercepted, as with a remote http URL, and
		// the WebView loads it itself.
		assertNull(client.shouldInterceptRequest(bridge.webView, asset));
		assertNull(client.shouldInterceptRequest(bridge.webView, "http://m.9game.cn/a.html?a=1"));
	}

	@Test
	public void untrustedPagesAreRefusedAndScrollingCanBeTurnedOff() throws Exception {
		// 大写协议的非信任页面不在桥中打开
		bridge.loadUrl("HTTP://evil.example.com/a.html");
		// An untrusted URL is neither pushed nor loaded, so the current page stays on top and
		// stays the last loaded URL.
		assertEquals(PageScript.PAGE, bridge.peekAtUrlStack());
		assertEquals(PageScript.PAGE, Shadows.shadowOf(bridge.webView).getLastLoadedUrl());

		// 页面配置关闭滚动后, 移动事件被拦下
		bridge.webView.setConfig(new JSONObject().put("scrollable", false));
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0);
		// Returning true from onTouch consumes the move, so the WebView does not scroll.
		assertTrue(Shadows.shadowOf(bridge.webView).getOnTouchListener().onTouch(bridge.webView, move));
	}

	@Test
	public void storageOpensEachDatabaseByItsName() throws Exception {
		// Each name is also used as the callback id.
		for (String name : new String[] { "first", "second" }) {
			page.call("Storage", "openDatabase", name, new JSONObject().put("name", name).put("version", "1.0")
					.put("displayName", name).put("size", 1024));
		}
		// The second database's file exists, which shows it was opened under its own name.
		assertTrue(new File(activity.getDatabasePath("second").getAbsolutePath() + ".db").exists());
		bridge.onDestroy();
	}

	@Test
	public void showWebPageBeforeAnyPageOrWithAnEncodedUntrustedUrl() throws Exception {
		// 尚未打开页面的桥清除历史后打开页面
		WebBridge fresh = new WebBridge(activity);
		// A bridge that never opened a page has an empty URL stack; after showWebPage the given
		// page is on top.
		fresh.showWebPage(PageScript.PAGE, false, true, null);
		assertEquals(PageScript.PAGE, fresh.peekAtUrlStack());

		// 带百分号编码的非信任链接交给浏览器
		String link = "http://evil.example.com/s?q=%E4%B8%AD";
		// The untrusted link still goes out to another app, with its percent-encoding left as it
		// was.
		new BridgeWebViewClient11(bridge).shouldOverrideUrlLoading(bridge.webView, link);
		assertEquals(link, Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void httpPageIsLoadedAsHtml() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "<html><body>hi</body></html>".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			bridge.loadHttpUrlAsync("http://127.0.0.1:" + server.getAddress().getPort() + "/a.html");
			ShadowWebView web = Shadows.shadowOf(bridge.webView);
			// The load finishes by posting to the main looper, so the loop sleeps and idles the
			// looper, giving up after 200 rounds of 20 ms, about 4 s.
			for (int i = 0; i < 200 && web.getLastLoadDataWithBaseURL() == null; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			// The page body is loaded as data with a base URL, not by URL.
			assertEquals("<html><body>hi</body></html>", web.getLastLoadDataWithBaseURL().data);
			assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
		} finally {
			// A delay of 0 stops the server at once and frees the port.
			server.stop(0);
		}
	}
}
