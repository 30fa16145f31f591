/*
 * Drives init and the login flows through game.invoke against the stub server. Each test checks
 * the callbacks the game records, the requests the stub saw, and the login screens reached through
 * Player.page. Helpers post straight to the stub with HttpWorker2.postRaw to register accounts or
 * test passwords outside the SDK's own state. enterPassword and enterCaptcha operate the login and
 * captcha dialogs. waitFor here matches by prefix only and takes a running total, so a test waits
 * for, say, the fourth Login -> 0 since setup. Several tests depend on step order: a wrong
 * password before the captcha, a logout before the next login.
 */
package cn.uc.gamesdk.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.bridge.PageScript;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.captcha.CaptchaDialog;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.ui.account.IconBar;
import cn.uc.gamesdk.core.ui.account.RegisterLayout;
import cn.uc.gamesdk.core.ui.account.UcLoginLayout;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginItem;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginRegistry;
import cn.uc.gamesdk.core.ui.AuthWebView;
import cn.uc.gamesdk.core.ui.notice.GameNoticeDialog;
import cn.uc.gamesdk.core.util.DeviceInfo;
import cn.uc.gamesdk.example.ExampleRun;
import cn.uc.gamesdk.example.Player;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.stubs.SdkServerStub;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 初始化与登录的各项工作，像游戏一样经 CoreDispatcher.invoke（ExampleGame）调用，对着替身服务器：
 * 初始化、UC号登录框（历史账号、自动登录、密码错误）、注册、短信登录、修改密码、第三方登录、退出登录、游客登录与绑定
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends JobsTestBase {
	/** 游戏收到的以 prefix 开头的回调个数 */
	private int count(String prefix) {
		// Matches by prefix alone, unlike the GameJobsTest helper, which also requires parts.
		int n = 0;
		synchronized (game) {
			for (String line : game.callbacks) {
				n += line.startsWith(prefix) ? 1 : 0;
			}
		}
		return n;
	}

	/** 等到第 n 个以 prefix 开头的回调 */
	private void waitFor(String prefix, int n) throws Exception {
		// n is a running total since setup. Going past n fails the assertion just as falling short
		// does.
		for (int i = 0; i < 250 && count(prefix) < n; i++) {
			Player.idle();
		}
		assertEquals(prefix + " in " + game.callbacks, n, count(prefix));
	}

	/** 直接向服务器发请求（不经 SDK 的状态） */
	private static SdkResponse post(String service, JSONObject data) {
		return HttpWorker2.postRaw(null, service, data.toString(), "core_3.3.7");
	}

	/** 在服务器上注册账号，返回 ucid */
	private static int account(String name, String password) throws Exception {
		// Fails the test if the stub refuses the registration, for example a duplicate name.
		// Otherwise returns the ucid from the answer data.
		SdkResponse res = post("ucid.user.register", new JSONObject().put("name", name).put("password", password));
		assertTrue(res.isSuccess());
		return res.getData().getInt("ucid");
	}

	private static boolean canLogin(String name, String password) throws Exception {
		// True only if the stub accepts this name and password at the moment of the call.
		return post("ucid.user.login", new JSONObject().put("name", name).put("password", password)).isSuccess();
	}

	private Bundle login(int defaultUcid) {
		Bundle params = new Bundle();
		// A zero or negative ucid leaves defaultUcid out, giving a login with no chosen account.
		if (defaultUcid > 0) {
			params.putInt("defaultUcid", defaultUcid);
		}
		return params;
	}

	/** UC号登录框：输入密码（去掉记住的密码）后点“进入游戏” */
	private UcLoginLayout enterPassword(String password) throws Exception {
		UcLoginLayout page = Player.page(UcLoginLayout.class, 6);
		assertNotNull("显示UC号登录框", page);
		Player.idle();
		// setText replaces whatever password the dialog had remembered.
		page.getPasswordInput().getInputView().setText(password);
		Player.click(page, "进入游戏");
		return page;
	}

	@Test
	public void initLoadsConfigAndCommandsBeforeInitOrLoginAreRefused() throws Exception {
		// Login before init both returns and calls back -10. After init, Logout before login is
		// answered -11 on the logout listener's line.
		Bundle refused = game.invoke(Commands.Login, new Bundle());
		assertEquals(-10, refused.getInt("status"));
		assertNotNull(Player.waitForCallback(game, "Login -> -10"));

		init();
		assertTrue(GlobalVars.initSucceeded);
		// gameId 100 comes from the init params the stub supplies.
		assertEquals(100, GlobalVars.gameParam.getGameId());
		assertNotNull("系统配置请求到达服务器", server.lastRequest("system.config"));

		game.invoke(Commands.SetLogoutNotifyListener, new Bundle());
		game.invoke(Commands.Logout, new Bundle());
		assertNotNull(Player.waitForCallback(game, "SetLogoutNotifyListener -> -11"));
	}

	@Test
	public void loginInvokedFromTheInitCallbackShowsTheUcLoginDialog() throws Exception {
		// This registration happens before init, so the stub's URL is passed explicitly instead of
		// null.
		final int ucid = HttpWorker2.postRaw(server.url(), "ucid.user.register",
				new JSONObject().put("name", "early").put("password", "secret1").toString(), "core_3.3.7")
				.getData().getInt("ucid");
		// Login is invoked from inside the init callback, and the login dialog must still come up.
		CoreDispatcher.getInstance().invoke(Commands.InitSdk, ExampleRun.initParams(server), game,
				new UCCallbackListener<String>() {
					public void callback(int code, String msg) {
						game.invoke(Commands.Login, login(ucid));
					}
				});
		enterPassword("secret1");
		waitFor("Login -> 0", 1);
		assertEquals(ucid, GlobalVars.ucid);
	}

	@Test
	public void initFailsWhenNoConfigWithTheLoginAddressCanBeHad() throws Exception {
		// With the stub stopped, no config carrying the login address can be fetched. Init answers
		// -100 and initSucceeded stays false.
		server.stop();
		game.invoke(Commands.InitSdk, ExampleRun.initParams(server));
		assertEquals("InitSdk -> -100 初始化失败", Player.waitForCallback(game, "InitSdk -> "));
		assertFalse(GlobalVars.initSucceeded);
	}

	@Test
	public void ucLoginDialogHistoryAndAutoLogin() throws Exception {
		init();
		int alpha = account("alpha", "secret1");
		int beta = account("beta", "secret2");
		// Logout results arrive as SetLogoutNotifyListener lines, which the waits below count.
		game.invoke(Commands.SetLogoutNotifyListener, new Bundle());

		// 指定账号：显示UC号登录框
		game.invoke(Commands.Login, login(alpha));
		enterPassword("secret1");
		waitFor("Login -> 0", 1);
		String sid = game.invoke(Commands.GetSid, new Bundle()).getString("sid");
		// The session id from GetSid is accepted by a server call made outside the SDK.
		assertTrue(post("ucid.vip.isVip", new JSONObject().put("sid", sid)).isSuccess());

		game.invoke(Commands.Logout, new Bundle());
		waitFor("SetLogoutNotifyListener -> 0", 1);
		game.invoke(Commands.Login, login(beta));
		enterPassword("secret2");
		waitFor("Login -> 0", 2);

		// 退出后再登录：显示登录框，历史账号中有两个，选中 alpha 用记住的密码登录
		game.invoke(Commands.Logout, new Bundle());
		waitFor("SetLogoutNotifyListener -> 0", 2);
		game.invoke(Commands.Login, login(0));
		UcLoginLayout page = Player.page(UcLoginLayout.class, 6);
		assertNotNull(page);
		// The account field's action button opens the history list as a dialog holding a ListView.
		page.getAccountInput().getActionButton().performClick();
		Player.idle();
		ListView history = Player.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals(2, history.getAdapter().getCount());
		// The stored record order decides alpha's row, so the row is taken from the first record.
		int alphaRow = String.valueOf(alpha).equals(AccountStores.ucAccountStore().getRecords().get(0).getAccount()) ? 0 : 1;
		history.performItemClick(null, alphaRow, 0);
		Player.idle();
		assertEquals(String.valueOf(alpha), page.getAccount());
		Player.click(page, "进入游戏");
		waitFor("Login -> 0", 3);
		assertEquals(alpha, GlobalVars.ucid);

		// 再次登录：不显示登录框，自动登录
		int opened = count("sdk(0) open");
		game.invoke(Commands.Login, login(0));
		waitFor("Login -> 0", 4);
		assertEquals(opened, count("sdk(0) open"));

		// 欢迎提示消失后再登录，网络断开：自动登录失败，改为显示登录框
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		server.stop();
		game.invoke(Commands.Login, login(0));
		assertNotNull("自动登录失败后显示登录框 " + game.callbacks, Player.page(UcLoginLayout.class, 6));
		assertEquals(4, count("Login -> 0"));
	}

	/** 验证码框取到 key 的图片后，输入 code（为 null 时输入图片上的验证码）并点“确定” */
	private CaptchaDialog enterCaptcha(String key, String code) throws Exception {
		CaptchaDialog dialog = null;
		// Each round it rescans the shown dialogs and keeps the last showing CaptchaDialog. It
		// keeps looping while none is found, while it is loading, or while the stub has no captcha
		// for key, for up to 250 rounds.
		for (int i = 0; i < 250 && (dialog == null || dialog.isLoading() || server.captcha(key) == null); i++) {
			Player.idle();
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				dialog = shown instanceof CaptchaDialog && shown.isShowing() ? (CaptchaDialog) shown : dialog;
			}
		}
		assertNotNull("显示验证码框", dialog);
		View root = dialog.getWindow().getDecorView();
		// A null code types the stub's real captcha, while any other value is typed as given.
		Player.find(root, EditText.class).setText(code == null ? server.captcha(key) : code);
		Player.click(root, "确定");
		return dialog;
	}

	@Test
	public void wrongPasswordThenTheAccountsNextLoginAsksForTheCaptcha() throws Exception {
		init();
		int alpha = account("alpha", "secret1");
		// 密码错误时不回调成功，登录框留着
		game.invoke(Commands.Login, login(alpha));
		UcLoginLayout page = enterPassword("wrong99");
		// The toast is read twenty idles after the login request reaches the stub.
		Player.waitForRequest(server, "ucid.user.login");
		for (int i = 0; i < 20; i++) {
			Player.idle();
		}
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("Login -> 0"));
		assertTrue(page.isShown());

		// 再次登录先要验证码：输错时提示并换一张图，输对后登录，验证码框关闭
		enterPassword("secret1");
		// The captcha key for this login is the ucid as a string. Code 0 is wrong, giving the
		// error toast and no success; the real code then logs in and closes the dialog.
		String key = String.valueOf(alpha);
		enterCaptcha(key, "0");
		for (int i = 0; i < 250 && !"验证码输入错误！".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Player.idle();
		}
		assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("Login -> 0"));
		CaptchaDialog dialog = enterCaptcha(key, null);
		waitFor("Login -> 0", 1);
		Player.idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void registrationFromADeviceThatRegisteredBeforeNeedsACaptcha() throws Exception {
		init();
		// Two registrations from this device come first, so the registration from the dialog must
		// pass a captcha. Its key joins SdkPreference.getSi and the device IMEI with an
		// underscore.
		account("first", "secret1");
		account("second", "secret2");
		game.invoke(Commands.Login, login(12345));
		Player.click(Player.page(UcLoginLayout.class, 6), "一键注册");
		RegisterLayout register = Player.page(RegisterLayout.class, 4);
		register.getFirstInput().getInputView().setText("secret3");
		Player.click(register, "完成注册");
		enterCaptcha(SdkPreference.getSi() + "_" + DeviceInfo.getImei(game), null);
		assertNotNull("注册成功页", Player.page(RegisterLayout.class, 5));
	}

	/** 等到 SDK 在登录界面之后打开页面，游戏还没收到登录成功，返回页面地址 */
	private String pageAfterLogin() throws Exception {
		// The first sdk(0) open is the login screen, so the second is the page opened after login,
		// before any Login -> 0.
		waitFor("sdk(0) open", 2);
		Player.idle();
		assertEquals(0, count("Login -> 0"));
		return game.page.currentUrl;
	}

	@Test
	public void closedTestGameLoginOpensTheInvitationCodePage() throws Exception {
		// Puts game 100 in closed test and issues one invitation code for it.
		server.setGameState(100, SdkServerStub.GAME_CLOSED_TEST);
		String code = server.issueAlphaCode(100);
		init();
		game.invoke(Commands.Login, login(account("tester", "secret1")));
		enterPassword("secret1");
		String url = pageAfterLogin();
		assertTrue(url, url.endsWith("#!alpha_code"));

		// 页面脚本验证邀请码（只能用一次），再通知游戏登录成功；之后该账号以测试者登录
		PageScript script = new PageScript(game.page);
		JSONObject verify = new JSONObject().put("service", "ucid.user.verifyAlpha")
				.put("data", new JSONObject().put("alphaCode", code));
		script.call("SdkServerService", "callSdkServer", "v1", verify);
		// The first verification answers code 1 and the second is refused. loginNotifyCp with code
		// 1 is what delivers Login -> 0, after which the stub reports isAlpha 0 for the account.
		assertEquals(1, PageScript.callbackMessage(script.waitCallback(), "v1").getInt("code"));
		script.call("SdkServerService", "callSdkServer", "v2", verify);
		assertTrue(script.waitCallback().contains("邀请码错误"));
		script.call("LoginService", "loginNotifyCp", "v3", new JSONObject().put("code", 1));
		waitFor("Login -> 0", 1);
		SdkResponse again = post("ucid.user.login", new JSONObject().put("name", "tester").put("password", "secret1"));
		assertEquals(0, again.getData().getInt("isAlpha"));
	}

	@Test
	public void notOpenGameLoginOpensItsPageAndTheGameGetsMinus600WhenItCloses() throws Exception {
		// Not-open state: after SMS login the page URL ends in #!game_not_open, and exitSdk from
		// it answers -600 with no success callback.
		server.setGameState(100, SdkServerStub.GAME_NOT_OPEN);
		init();
		game.invoke(Commands.Login, new Bundle());
		ExampleRun.smsLogin(server, "13800000003");
		String url = pageAfterLogin();
		assertTrue(url, url.endsWith("#!game_not_open"));
		new PageScript(game.page).call("LoginService", "exitSdk", "n1", new JSONObject());
		waitFor("Login -> -600", 1);
		assertEquals(0, count("Login -> 0"));
	}

	@Test
	public void ucLoginDialogShowsThePublishedNotice() throws Exception {
		server.publishNotice("停服公告", "今晚停服维护", true);
		init();
		game.invoke(Commands.Login, login(12345));
		UcLoginLayout page = Player.page(UcLoginLayout.class, 6);
		// Idles until the notice dialog is the latest one. The title must appear on the login
		// layout and the content in the dialog.
		for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof GameNoticeDialog); i++) {
			Player.idle();
		}
		ArrayList<View> found = new ArrayList<View>();
		page.findViewsWithText(found, "停服公告", View.FIND_VIEWS_WITH_TEXT);
		assertEquals("登录框上的公告标题", 1, found.size());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof GameNoticeDialog && notice.isShowing());
		found.clear();
		notice.getWindow().getDecorView().findViewsWithText(found, "今晚停服维护", View.FIND_VIEWS_WITH_TEXT);
		assertEquals("公告框的内容", 1, found.size());
	}

	@Test
	public void registerFromLoginDialogThenChangePasswordFromPage() throws Exception {
		init();
		game.invoke(Commands.Login, login(12345));
		UcLoginLayout page = Player.page(UcLoginLayout.class, 6);
		Player.click(page, "一键注册");
		RegisterLayout register = Player.page(RegisterLayout.class, 4);
		assertNotNull("注册页", register);
		register.getFirstInput().getInputView().setText("secret1");
		Player.click(register, "完成注册");
		RegisterLayout done = Player.page(RegisterLayout.class, 5);
		assertNotNull("注册成功页", done);
		// The done page's first input holds the new ucid, which canLogin later uses as the account
		// name.
		String ucid = done.getFirstInputText();
		Player.click(done, "进入游戏");
		waitFor("Login -> 0", 1);
		assertEquals(ucid, String.valueOf(GlobalVars.ucid));

		// 个人中心页面的脚本修改密码：服务器上换成新密码
		game.invoke(Commands.EnterUserCenter, new Bundle());
		Player.idle();
		assertNotNull(game.page);
		PageScript script = new PageScript(game.page);
		script.call("LoginService", "changePassword", "c1",
				new JSONObject().put("oldPassword", "secret1").put("password", "newpass2"));
		// changePassword from the user center page answers code 1. Afterwards the stub accepts
		// only the new password.
		assertEquals(1, PageScript.callbackMessage(script.waitCallback(), "c1").getInt("code"));
		assertTrue(canLogin(ucid, "newpass2"));
		assertFalse(canLogin(ucid, "secret1"));
	}

	@Test
	public void smsLoginThenTicketAutoLogin() throws Exception {
		init();
		game.invoke(Commands.Login, new Bundle());
		ExampleRun.smsLogin(server, "13800000001");
		waitFor("Login -> 0", 1);
		// The mobile number reached the stub in smsCodeLogin. The second Login shows no page and
		// completes through ticketLogin with the saved ticket.
		assertEquals("13800000001", server.lastRequest("ucid.user.smsCodeLogin").getJSONObject("data").getString("mobile"));

		game.invoke(Commands.Login, new Bundle());
		waitFor("Login -> 0", 2);
		assertNotNull("以保存的票据自动登录", server.lastRequest("ucid.user.ticketLogin"));
	}

	@Test
	public void thirdPartyLoginPageHandsTheTokenToTheServer() throws Exception {
		init();
		// Builds an enabled third-party item with its URL regex switch set to 1, login and
		// callback URLs on the stub, and access_token as the key to intercept. Registering it puts
		// its icon on the login dialog.
		ThirdPartyLoginItem qq = new ThirdPartyLoginItem();
		qq.setSrc("qq");
		qq.setSwitch(1);
		qq.setDisableUrlRegexSwitch(1);
		qq.setLoginUrl(server.url() + "qq/authorize");
		qq.setCallbackUrl(server.url() + "qq/callback");
		qq.setInterceptKey("access_token");
		ThirdPartyLoginRegistry.register(qq);

		game.invoke(Commands.Login, login(12345));
		UcLoginLayout page = Player.page(UcLoginLayout.class, 6);
		IconBar icons = Player.find(page, IconBar.class);
		ImageView qqIcon = null;
		// Keeps the last ImageView among the icon bar's touchables as the item's icon.
		for (View v : icons.getTouchables()) {
			qqIcon = v instanceof ImageView ? (ImageView) v : qqIcon;
		}
		qqIcon.performClick();
		Player.idle();
		assertTrue(game.page instanceof AuthWebView);

		// 授权页跳转到回调地址：拦截，取出 token 登录
		WebView web = Player.find(game.page.rootLayout, WebView.class);
		// Calling onPageStarted on the shadow's client with the callback URL plays the redirect.
		// tok123 must reach the stub's login request as token.
		shadowOf(web).getWebViewClient().onPageStarted(web, server.url() + "qq/callback?access_token=tok123", null);
		waitFor("Login -> 0", 1);
		assertEquals("tok123", server.lastRequest("ucid.user.qqLogin").getJSONObject("data").getString("token"));
	}

	@Test
	public void guestLoginThenBindFromPage() throws Exception {
		init();
		game.invoke(Commands.LoginGuest, new Bundle());
		waitFor("LoginGuest -> 0", 1);
		// Guest login sets isGuest. Binding through the page then reaches the game as an sdk(2)
		// line and clears it.
		assertTrue(GlobalVars.isGuest);

		game.invoke(Commands.BindGuest, new Bundle());
		String open = Player.waitForCallback(game, "sdk(0) open");
		assertTrue(open, open.contains("uiBusiness=bindGuest"));
		PageScript script = new PageScript(game.page);
		script.call("LoginService", "registerForGuestBind", "b1",
				new JSONObject().put("name", "guestbound").put("password", "secret3"));
		JSONObject bound = PageScript.callbackMessage(script.waitCallback(), "b1");
		assertTrue(bound.toString(), bound.getBoolean("success"));
		assertNotNull("游戏绑定游客存档", Player.waitForCallback(game, "sdk(2)"));
		assertFalse(GlobalVars.isGuest);
		// Closing the page after the bind is what answers BindGuest -> 0.
		script.call("LoginService", "exitSdk", "b2", new JSONObject());
		waitFor("BindGuest -> 0", 1);
		assertTrue(canLogin("guestbound", "secret3"));
	}

	@Test
	public void guestBindThatTheGameFailsKeepsTheLastAccount() throws Exception {
		init();
		account("bindfail", "secret4");
		// Sets the last account before guest login; it must still be guest7 after the failed bind.
		SdkPreference.setLastAccount("guest7");
		game.invoke(Commands.LoginGuest, new Bundle());
		waitFor("LoginGuest -> 0", 1);

		// 游戏没有答复绑定存档
		final SdkCallbackListener<Bundle, Bundle> gameListener = CoreDispatcher.getInstance().getSdkCallbackListener();
		CoreDispatcher.getInstance().register(game, game.getClass().getName(), new SdkCallbackListener<Bundle, Bundle>() {
			public Bundle callback(int type, Bundle params) {
				return type == 2 ? null : gameListener.callback(type, params);
			}
		}, null);
		game.invoke(Commands.BindGuest, new Bundle());
		Player.waitForCallback(game, "sdk(0) open");
		PageScript script = new PageScript(game.page);
		script.call("LoginService", "loginForGuestBind", "b1",
				new JSONObject().put("account", "bindfail").put("password", "secret4"));
		// With no answer from the game, the bind through an existing account reports failure.
		assertFalse(PageScript.callbackMessage(script.waitCallback(), "b1").getBoolean("success"));
		assertEquals("guest7", SdkPreference.getLastAccount());
	}
}
