/*
 * Shared setup for the job tests: each test gets a new stub server and an ExampleGame activity
 * built by Robolectric and registered with the SDK. SDK state is static and outlives a test. So
 * startGame and stopGame close any open SDK window, stop timers and prompts, and reset login
 * flags, layouts and server addresses. init and smsLogin are the steps tests call to reach an
 * initialised, logged-in state.
 */
package cn.uc.gamesdk.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import cn.uc.gamesdk.core.context.SdkContext;
import cn.uc.gamesdk.core.control.CaptchaManager;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.NotificationController;
import cn.uc.gamesdk.core.control.PromptController;
import cn.uc.gamesdk.core.control.UploadLogCtrl;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.ui.UiEntryState;
import cn.uc.gamesdk.core.ui.widget.login.LayoutManager;
import cn.uc.gamesdk.example.ExampleGame;
import cn.uc.gamesdk.example.ExampleRun;
import cn.uc.gamesdk.example.Player;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.stubs.SdkServerStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * 各项工作测试的共同部分：替身服务器和示例游戏；SDK 的静态状态在测试之间保留，每个测试前后复位
 */
public abstract class JobsTestBase {
	protected SdkServerStub server;
	protected ExampleGame game;

	/** 停下登录后开始的各项工作，还原它们读的配置 */
	protected static void stopJobs() {
		// Cancels the refresh timer and captcha work, then restores the values tests change: user
		// alive interval 60, first tips delay 60, upload flags 0. Idling the main looper lets the
		// work posted by these calls run.
		LoginController.cancelRefreshTimer();
		CaptchaManager.stop();
		CaptchaManager.setUserAliveInterval(60);
		NotificationController.release();
		PromptController.hidePrompt();
		ShadowLooper.idleMainLooper();
		GlobalVars.firstTipsDispalyDelay = 60;
		UploadLogCtrl.setUploadFlags(0);
	}

	@Before
	public void startGame() throws Exception {
		// SDK 窗口若是之前的测试（如示例）留下的，先关掉，其关闭通知不会落到本测试的流程里
		SdkContext.getInstance().exit();
		stopJobs();
		GlobalVars.initSucceeded = false;
		GlobalVars.loginSucceeded = false;
		GlobalVars.isInLogining = false;
		GlobalVars.isPrompting = false;
		GlobalVars.isGuest = false;
		GlobalVars.currentSid = "";
		LayoutManager.reset();
		UiEntryState.reset();
		// 新安装的游戏：还没有服务端下发的地址
		ServerUrls.clearServerUrls();
		server = SdkServerStub.start();
		// setup moves the activity through create, start and resume. registerSdk must follow so
		// that invoke has a registered game.
		game = Robolectric.buildActivity(ExampleGame.class).setup().get();
		game.registerSdk();
	}

	@After
	public void stopGame() {
		// 关闭打开的SDK窗口，以免留给之后的测试
		SdkContext.getInstance().exit();
		stopJobs();
		LayoutManager.reset();
		server.stop();
		// An empty host undoes any setServerHost a test made, such as GameJobsTest's bare server.
		ServerUrls.setServerHost("");
		GlobalVars.initSucceeded = false;
		GlobalVars.loginSucceeded = false;
	}

	/** 初始化：回调成功时已有服务端下发的登录地址 */
	protected void init() throws Exception {
		game.invoke(Commands.InitSdk, ExampleRun.initParams(server));
		// Beyond the success callback, init also requires the ucid address to equal the stub's
		// URL, showing the config came from the stub.
		assertEquals("InitSdk -> 0 初始化成功", Player.waitForCallback(game, "InitSdk -> "));
		assertEquals(server.url(), ServerUrls.getServerUrl("ucid"));
	}

	/** 以手机号短信登录 */
	protected void smsLogin(String mobile) throws Exception {
		game.invoke(Commands.Login, new Bundle());
		// Login opens the login page first, then ExampleRun enters the mobile number and the code
		// on it.
		ExampleRun.smsLogin(server, mobile);
		assertNotNull(Player.waitForCallback(game, "Login -> 0"));
	}
}
