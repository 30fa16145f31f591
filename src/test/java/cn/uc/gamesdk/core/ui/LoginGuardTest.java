/*
 * Tests how page requests reach the host. Each request ends as an Intent handed to the game's
 * callback with type 0, and its 'data' bundle names the kind of screen (embedded web entry, plain
 * url, login widget or authorization page) with its entry, hash, business and url. While a web
 * entry is in progress, further web pages are refused, but login widget and authorization requests
 * pass. UiEntryState.reset is called where the loading page would clear that state itself.
 */
package cn.uc.gamesdk.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.exitdialog.ExContentDialog;
import cn.uc.gamesdk.core.exitdialog.ExContentLayoutFactory;
import cn.uc.gamesdk.core.exitdialog.ctrl.ExDialogCtrl;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginItem;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.service.CommonService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 页面路由经游戏回调 callback(0, {"intent"}) 请宿主打开的界面：Intent 的 "data" 中的类型、入口、业务与url；
 * 网页界面进入中时不再打开网页界面，登录控件与授权页不受影响
 */
@RunWith(RobolectricTestRunner.class)
public class LoginGuardTest {
	/**
	 * Holds the 'data' bundle of every intent the callback received, in order. A refused request
	 * adds nothing, so the size counts the screens actually requested.
	 */
	private final List<Bundle> requests = new ArrayList<Bundle>();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The asserts read requests right after each call without draining the looper, so requests
		// are expected to arrive here synchronously.
		CoreDispatcher.getInstance().register(activity, "Game", new SdkCallbackListener<Bundle, Bundle>() {
			public Bundle callback(int type, Bundle params) {
				assertEquals(0, type);
				Intent intent = params.getParcelable("intent");
				requests.add(intent.getBundleExtra("data"));
				return null;
			}
		}, null);
		// Clears any entry left in progress, so each test starts able to open a web page.
		UiEntryState.reset();
	}

	@After
	public void tearDown() {
		// These static flags are set by the tests and cleared here so the next test does not start
		// initialised or logged in.
		GlobalVars.initSucceeded = false;
		GlobalVars.loginSucceeded = false;
	}

	private Bundle last() {
		// Throws IndexOutOfBoundsException when nothing has been recorded yet.
		return requests.get(requests.size() - 1);
	}

	@Test
	public void webPageEntryRefusesOtherWebPagesUntilThePageStarts() throws Exception {
		// Passes null as the third argument and expects an embedded-type request carrying entry
		// key, hash, business and from 'core'.
		LoginGuard.request("user", "user/regActivate", null, "bindGuest");
		assertEquals(1, requests.size());
		assertEquals(SdkWebView.WORK_TYPE_EMBEDDED, last().getInt("activity_work_type"));
		assertEquals("user", last().getString("h5EntryKey"));
		assertEquals("user/regActivate", last().getString("uiHash"));
		assertEquals("bindGuest", last().getString("uiBusiness"));
		assertEquals("core", last().getString("from"));

		// 进入中：网页界面被拒绝，登录控件与授权页照常打开
		LoginGuard.request("pay", "", "", "pay");
		LoginGuard.openUrl("tipsPage", "http://tips.example/1");
		// Still one, because both web page requests were refused while the first entry is in
		// progress.
		assertEquals(1, requests.size());
		// A native login view and a third-party authorization are not web entries, so both go
		// through and the count rises to 3.
		LoginGuard.jumpToNativePage(6);
		assertEquals(LoginGuard.WORK_TYPE_LOGIN_WIDGET, last().getInt("activity_work_type"));
		assertEquals(6, last().getInt("login_view_type"));
		ThirdPartyLoginItem qq = new ThirdPartyLoginItem();
		qq.setLoginUrl("https://auth.example/qq");
		LoginGuard.launch(qq);
		assertEquals(LoginGuard.WORK_TYPE_AUTH, last().getInt("activity_work_type"));
		assertEquals("https://auth.example/qq", ThirdPartyLoginItem.fromBundle(last().getBundle("third_party")).getUrl());
		assertEquals(3, requests.size());

		// 页面开始加载后（SdkWebView 复位进入状态）可再打开
		UiEntryState.reset();
		// With the state reset, a plain url opens as a normal page with url and business set and
		// no entry key.
		LoginGuard.openUrl("uCharge", "http://pay.example/u");
		assertEquals(SdkWebView.WORK_TYPE_NORMAL, last().getInt("activity_work_type"));
		assertEquals("http://pay.example/u", last().getString("url"));
		assertEquals("uCharge", last().getString("uiBusiness"));
		assertNull(last().getString("h5EntryKey"));

		// 页面脚本跳转到带hash和参数的业务界面
		UiEntryState.reset();
		// Acts as a page script's call. The params become a query string of key=value pairs joined
		// by '&' with spaces encoded as '+', so a=1 and b='x y' give 'a=1&b=x+y'. The business
		// doubles as the entry key.
		new CommonService().execute("jumpToSdkPageWithHashAndParams", new JSONObject().put("uiBusiness", "bbs")
				.put("hash", "topic/9").put("getParams", new JSONArray()
						.put(new JSONObject().put("key", "a").put("value", "1"))
						.put(new JSONObject().put("key", "b").put("value", "x y"))), "c1");
		assertEquals("bbs", last().getString("h5EntryKey"));
		assertEquals("bbs", last().getString("uiBusiness"));
		assertEquals("topic/9", last().getString("uiHash"));
		assertEquals("a=1&b=x+y", last().getString("uiGetParams"));
	}

	/** 宿主按请求构建 SdkWebView，返回它加载的页面在 assets 中的路径（去掉参数与 #! 部分） */
	private String loadedAsset(Bundle request) {
		SdkWebView page = new SdkWebView(activity, request);
		// Drains the main looper so work posted while the page was built has run before its url is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		String url = page.getUrls().peek();
		assertTrue(url, url.startsWith("file:///android_asset/"));
		return url.substring("file:///android_asset/".length()).split("[?#]")[0];
	}

	@Test
	public void entriesOfTheOfflineProjectOpenItsPages() throws Exception {
		// 初始化成功：ConfigLoader 已加载界面入口
		RexConfCtrl.initUiHtmlEntryConf();
		GlobalVars.initSucceeded = true;
		final List<Integer> codes = new ArrayList<Integer>();
		UCCallbackListener<String> listener = new UCCallbackListener<String>() {
			public void callback(int code, String msg) {
				codes.add(code);
			}
		};
		Bundle params = new Bundle();
		params.putString("business", "nothing");
		// An unknown business is answered through the listener with code -2 once the looper is
		// drained, and no page request is made.
		CoreDispatcher.getInstance().invoke(Commands.EnterUI, params, activity, listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-2, (int) codes.get(0));
		assertTrue(requests.isEmpty());

		params.putString("business", "codecenter");
		CoreDispatcher.getInstance().invoke(Commands.EnterUI, params, activity, listener);
		assertEquals("codecenter", last().getString("h5EntryKey"));
		String codecenter = loadedAsset(last());
		// Opening the asset throws IOException if the page is not packaged, so this proves the
		// entry points at a real file.
		activity.getAssets().open(codecenter).close();
		// Still 1, so entering codecenter has not called the listener by this point.
		assertEquals(1, codes.size());

		// 页面开始加载后（脚本不运行，这里代为复位进入状态）个人中心打开 user 节点的页面（客户端api映射）
		UiEntryState.reset();
		GlobalVars.loginSucceeded = true;
		// Runs with loginSucceeded set and expects the user center to map to the entry key
		// 'user_center'.
		CoreDispatcher.getInstance().invoke(Commands.EnterUserCenter, null, activity, listener);
		assertEquals("user_center", last().getString("h5EntryKey"));
		String user = loadedAsset(last());
		activity.getAssets().open(user).close();
		// The user page lies at the codecenter page's path with 'codecenter' replaced by 'user',
		// so both nodes share one folder layout.
		assertEquals(user, codecenter.replace("codecenter", "user"));
		// 同一节点的多个入口：忘记密码是登录节点页面内的 #! 路由
		assertTrue(RexConfCtrl.getEntryUrl("forget_pwd").startsWith(RexConfCtrl.getEntryUrl("login") + "#!"));
	}

	@Test
	public void exitDialogButtonsOpenTheirBusinessOrTheirUrl() throws Exception {
		// 九游未安装时的退出框：按钮配置了业务时进入该业务界面，否则以 exPage 打开按钮的url
		RexConfCtrl.initUiHtmlEntryConf();
		// Enables download and sets a default config of type 2 with two buttons. The first button
		// names a business; the second has only a url.
		ExDialogCtrl.downloadEnabled = true;
		// org.json accepts the single quotes used in this string.
		ExContentLayoutFactory.defaultConfig = new JSONArray("[{'type':2,'buttons':["
				+ "{'business':'codecenter','url':'','text':'礼包'},{'business':'','url':'http://ad.example/x','text':'活动'}],"
				+ "'params':[{'business':'banner','url':'','icon':'','id':'1'}]}]");
		ExContentDialog dialog = new ExContentDialog.Builder(activity)
				.setContentView(ExContentLayoutFactory.getExContentView(activity)).create();
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup frame = (ViewGroup) layout.getChildAt(0);
		// The test expects the frame's last child to carry the first configured button and the
		// child before it to carry the second.
		View right = frame.getChildAt(frame.getChildCount() - 1);
		View left = frame.getChildAt(frame.getChildCount() - 2);

		right.performClick();
		assertEquals("codecenter", last().getString("h5EntryKey"));
		assertEquals("codecenter", last().getString("uiBusiness"));
		// Resets because the codecenter entry is still in progress and would refuse the next web
		// page.
		UiEntryState.reset();
		left.performClick();
		assertEquals("exPage", last().getString("uiBusiness"));
		assertEquals("http://ad.example/x", last().getString("url"));
		// Two requests, one per click.
		assertEquals(2, requests.size());
	}
}
