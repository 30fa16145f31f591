package cn.uc.gamesdk.core.login.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.common.model.RegisterInfo;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.RegisterController;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.core.pay.config.UpdateController;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.ui.account.LoginInputPage;
import cn.uc.gamesdk.core.ui.account.RegisterLayout;
import cn.uc.gamesdk.core.ui.account.UcLoginLayout;
import cn.uc.gamesdk.core.ui.account.UpdatePasswordLayout;
import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.core.ui.widget.login.LayoutManager;
import cn.uc.gamesdk.global.GameParamInfo;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.stubs.SdkServerStub;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录控件的 UC号登录、注册、修改密码、手机号登录界面：在 Activity 上显示，输入检查，提交到替身服务器
 */
@RunWith(RobolectricTestRunner.class)
public class LoginWidgetTest {

	private SdkServerStub server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = SdkServerStub.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalVars.context = activity;
		CoreDispatcher.getInstance().register(activity, "Game", new SdkCallbackListener<Bundle, Bundle>() {
			public Bundle callback(int type, Bundle params) {
				return null;
			}
		}, null);
		GameParamInfo game = new GameParamInfo();
		game.setGameId(123);
		GlobalVars.gameParam = game;
		GlobalVars.defaultUcid = "";
		// 游戏没有接入资源更新模块
		UpdateController.updateEnabled = false;
		ServerUrls.setServerHost(server.url());
		RexConfCtrl.initUiHtmlEntryConf();
	}

	@After
	public void tearDown() {
		LayoutManager.reset();
		server.stop();
		ServerUrls.setServerHost("");
		UpdateController.updateEnabled = true;
	}

	@Test
	public void loginDialogChecksItsFieldsAndPostsLogin() throws Exception {
		register("tester", "secret1");
		AccountStores.ucAccountStore().deleteAll();
		UcLoginLayout page = show(6, UcLoginLayout.class);
		assertNotNull(page.getAccountInput());
		assertNotNull(page.getPasswordInput());

		page.getPasswordInput().getInputView().setText("secret1");
		page.getLoginButton().performClick();
		idle();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		page.getAccountInput().getInputView().setText("tester");
		page.getPasswordInput().getInputView().setText("");
		page.getLoginButton().performClick();
		idle();
		assertEquals("密码要求6~20位之间", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("ucid.user.login"));

		page.getPasswordInput().getInputView().setText("secret1");
		page.getLoginButton().performClick();
		waitFor("ucid.user.login");
		assertEquals("tester", server.lastRequest("ucid.user.login").getJSONObject("data").getString("name"));
		for (int i = 0; i < 100 && page.isShown(); i++) {
			idle();
		}
		assertFalse("登录成功后关闭登录框", page.isShown());
	}

	@Test
	public void registerPageOpensFromLoginGoesBackAndRegisters() throws Exception {
		UcLoginLayout login = show(6, UcLoginLayout.class);
		view(login, "一键注册").performClick();
		idle();
		RegisterLayout page = find(RegisterLayout.class, 4);
		assertNotNull(page);
		assertFalse(login.isShown());
		page.getFirstInput().getInputView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(page.isShown());
		assertTrue("返回后恢复登录框", login.isShown());

		view(login, "一键注册").performClick();
		idle();
		page = find(RegisterLayout.class, 4);
		page.getFirstInput().getInputView().setText("123");
		view(page, "完成注册").performClick();
		idle();
		assertEquals("密码要求6~20位之间", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("ucid.user.register"));

		page.getFirstInput().getInputView().setText("secret1");
		view(page, "完成注册").performClick();
		waitFor("ucid.user.register");
		RegisterLayout done = null;
		for (int i = 0; i < 100 && done == null; i++) {
			idle();
			done = find(RegisterLayout.class, 5);
		}
		assertNotNull("注册成功后显示注册成功页面", done);
		assertEquals(String.valueOf(GlobalVars.ucid), done.getFirstInputText());
		assertEquals("secret1", done.getInputText());
	}

	@Test
	public void changePasswordPageSubmitsNewPassword() throws Exception {
		register("changer", "secret1");
		GlobalVars.randomPassword = "secret1";
		final boolean[] finished = { false };
		ChangePasswordPage.setResultCallback(new RequestCallback() {
			@Override
			public void onSuccess(SdkResponse response, LoginVo loginVo) {
				finished[0] = true;
			}

			@Override
			public void onFailure(SdkResponse response, LoginVo loginVo) {
			}
		});
		UpdatePasswordLayout page = show(7, UpdatePasswordLayout.class);
		view(page, "确定").performClick();
		idle();
		assertEquals("密码要求6~20位字母和数字", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("ucid.user.changePassword"));

		find(page, EditText.class).setText("newpass1");
		view(page, "确定").performClick();
		waitFor("ucid.user.changePassword");
		for (int i = 0; i < 100 && !finished[0]; i++) {
			idle();
		}
		assertTrue(finished[0]);
		LoginVo login = new LoginVo();
		login.setAccount("changer");
		login.setPassword("newpass1");
		assertTrue("新密码可以登录", LoginController.login(login).isSuccess());
	}

	@Test
	public void phoneLoginSendsSmsCodeThenLogsInWithIt() throws Exception {
		LoginInputPage page = show(1, LoginInputPage.class);
		page.setAccount("123");
		view(page, "发送验证码").performClick();
		for (int i = 0; i < 20; i++) {
			idle();
		}
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("auth.captcha.sendSmsCode"));

		page.setAccount("13800000000");
		view(page, "发送验证码").performClick();
		waitFor("auth.captcha.sendSmsCode");
		LoginInputPage codePage = null;
		for (int i = 0; i < 100 && codePage == null; i++) {
			idle();
			codePage = find(LoginInputPage.class, 2);
		}
		assertNotNull("发送成功后显示验证码页面", codePage);
		assertEquals("13800000000", codePage.getPhone());
		assertFalse("重新发送在倒计时中", find(codePage, Button.class).isEnabled());

		codePage.setAccount(server.smsCode("13800000000"));
		view(codePage, "进入游戏").performClick();
		waitFor("ucid.user.smsCodeLogin");
		for (int i = 0; i < 100 && codePage.isShown(); i++) {
			idle();
		}
		assertFalse("登录成功后关闭登录框", codePage.isShown());
	}

	/** 通过替身服务器注册一个账号（同时登录） */
	private void register(String name, String password) {
		RegisterInfo info = new RegisterInfo();
		info.setName(name);
		info.setPassword(password);
		assertTrue(RegisterController.register(1, info).isSuccess());
	}

	private <T extends View> T show(int pageType, Class<T> type) {
		LayoutManager.getController(activity, pageType).refreshPage();
		idle();
		T page = find(type, pageType);
		assertNotNull(page);
		return page;
	}

	/** 显示中的对话框里某类型的页面 */
	private <T extends View> T find(Class<T> type, int pageType) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				T found = find(dialog.getWindow().getDecorView(), type);
				if (found != null && ((BaseWidget) found).getWidgetType() == pageType) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 文字恰为 text 的视图 */
	private static View view(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (text.equals(((TextView) view).getText().toString())) {
				return view;
			}
		}
		throw new AssertionError("没有文字为 " + text + " 的视图");
	}

	/** 等待请求到达替身服务器（请求在后台线程发出） */
	private void waitFor(String service) throws InterruptedException {
		for (int i = 0; i < 200 && server.lastRequest(service) == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertNotNull(service + " 到达服务器", server.lastRequest(service));
	}

	private static void idle() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
