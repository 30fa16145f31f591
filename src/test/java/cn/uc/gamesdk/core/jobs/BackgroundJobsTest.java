/*
 * Runs the SDK's background work end to end, using the inherited init, smsLogin, game and server
 * against SdkServerStub. The tests cover session refresh with its ticket-login fallback, the
 * heartbeat, tips polling, the game update offer, log upload and screenshot sharing. Waiting is
 * done by polling. awaitRequest compares the server's last recorded request by identity. callback
 * searches the game's recorded callback lines. Both run Player.idle between checks. Private
 * LoginController timer steps are invoked by reflection, so their outcomes can be checked
 * directly.
 */
package cn.uc.gamesdk.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.NotificationController;
import cn.uc.gamesdk.core.control.UploadLogCtrl;
import cn.uc.gamesdk.core.floater.BubbleButton;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.LogFiles;
import cn.uc.gamesdk.core.log.LogLevel;
import cn.uc.gamesdk.core.log.LogLocation;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.tip.NotificationView;
import cn.uc.gamesdk.core.ui.ScreenshotTipView;
import cn.uc.gamesdk.example.Player;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.stubs.SdkServerStub;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * 启动后自行运行的工作：游戏经 ExampleGame 初始化、登录后，对着替身服务器：会话刷新定时器、心跳、
 * tips 通知、游戏更新检查与下载、日志上传、截图分享。定时器（java.util.Timer）走真实时间，
 * 间隔取自替身服务器下发的系统配置或会话时长；主线程的消息走 Robolectric 的时钟
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends JobsTestBase {
	@Before
	public void mountSdCard() {
		// Storage is reported as mounted before each test, since the log and screenshot tests look
		// for files on the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** 初始化后以手机号短信登录 */
	private void login(String mobile) throws Exception {
		init();
		smsLogin(mobile);
	}

	/** 等到服务器收到某服务的一个比 before 新的请求（最多 millis 毫秒，主线程照常处理消息） */
	private JSONObject awaitRequest(String service, JSONObject before, long millis) throws Exception {
		// The comparison is by reference, so any new request object ends the wait, even one with
		// equal content. With before null, the first request of the service ends it.
		long end = System.currentTimeMillis() + millis;
		while (server.lastRequest(service) == before && System.currentTimeMillis() < end) {
			Player.idle();
		}
		JSONObject now = server.lastRequest(service);
		assertTrue(service + " 没有新请求", now != null && now != before);
		return now;
	}

	/** 等到游戏收到含有全部 parts 的回调 */
	private String callback(String... parts) throws Exception {
		for (int i = 0; i < 250; i++) {
			// The game object is locked while its callback list is read. Up to 250 rounds,
			// returning the first line that contains every part.
			synchronized (game) {
				for (String line : game.callbacks) {
					boolean all = true;
					for (String part : parts) {
						all &= line.contains(part);
					}
					if (all) {
						return line;
					}
				}
			}
			Player.idle();
		}
		throw new AssertionError(java.util.Arrays.toString(parts) + " not in " + game.callbacks);
	}

	private static void idleFor(int seconds) {
		// Advances only the main-looper clock. The tips test uses it to pass the first-query delay
		// without real waiting.
		ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
	}

	private static SdkResponse post(String service, JSONObject data) {
		// A null host and ready JSON text let a test send any sid, to see which sessions the
		// server still accepts.
		return HttpWorker2.postRaw(null, service, data.toString(), "core_3.3.7");
	}

	/** 窗口中某类的视图 */
	private static <T> List<T> windows(Class<T> type) {
		WindowManager wm = (WindowManager) GlobalVars.context.getSystemService(Context.WINDOW_SERVICE);
		List<T> found = new ArrayList<T>();
		// Player.find searches each attached window view, so at most one match per window is
		// collected.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			T t = Player.find(v, type);
			if (t != null) {
				found.add(t);
			}
		}
		return found;
	}

	/** LoginController 的定时任务每分钟做的事（私有），在此直接执行 */
	private static Object timerStep(String name, Object... args) throws Exception {
		// Every argument is looked up as an int parameter. Only steps with int parameters, or
		// none, can be reached, and the static method is invoked with a null target.
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = int.class;
		}
		Method m = LoginController.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	@Test
	public void sessionIsRefreshedBeforeItTimesOut() throws Exception {
		// 会话 10 分钟，短于提前量（15 分钟）：登录 1 分钟后定时器第一次检查即刷新
		server.setSessionTimeout(600);
		login("13800000001");
		String sid = GlobalVars.currentSid;
		// 75 seconds covers the timer's first one-minute check after login.
		JSONObject refresh = awaitRequest("ucid.user.refreshLogin", null, 75000);
		assertEquals(sid, refresh.getJSONObject("data").getString("sid"));
		// The sid changes some time after the refresh request is sent, so up to 100 idle rounds
		// are allowed.
		for (int i = 0; i < 100 && sid.equals(GlobalVars.currentSid); i++) {
			Player.idle();
		}
		String newSid = GlobalVars.currentSid;
		assertNotEquals(sid, newSid);
		assertEquals(newSid, game.invoke(Commands.GetSid, new Bundle()).getString("sid"));
		// The old sid is refused with NOT_LOGGED_IN and the new one accepted, so the session was
		// replaced on the server as well.
		assertEquals(SdkServerStub.NOT_LOGGED_IN, post("ucid.vip.isVip", new JSONObject().put("sid", sid)).getCode());
		assertTrue(post("ucid.vip.isVip", new JSONObject().put("sid", newSid)).isSuccess());
	}

	@Test
	public void refreshFallsBackToTicketLoginAndWaitsOutNetworkFailures() throws Exception {
		// A one-second session. The 1.1-second sleep below lets it expire before the refresh step
		// runs.
		server.setSessionTimeout(1);
		login("13800000002");
		String sid = GlobalVars.currentSid;
		// The login's ticketLogin request is kept, so the identity check later shows that a new
		// one was sent.
		JSONObject ticketLogin = server.lastRequest("ucid.user.ticketLogin");
		Thread.sleep(1100);

		// 会话已过期：服务端拒绝刷新，用保存的登录票据在后台重新登录，换上新会话
		assertTrue((Boolean) timerStep("refreshLogin"));
		assertNotSame(ticketLogin, server.lastRequest("ucid.user.ticketLogin"));
		assertNotEquals(sid, GlobalVars.currentSid);
		assertTrue(GlobalVars.loginSucceeded);

		// 没有网络：到了刷新时间也不刷新
		ConnectivityManager cm = (ConnectivityManager) GlobalVars.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With the same argument, the step gives false while no network is active and true once
		// the saved NetworkInfo is put back.
		assertFalse((Boolean) timerStep("needRefreshLogin", 600));
		shadowOf(cm).setActiveNetworkInfo(network);
		assertTrue((Boolean) timerStep("needRefreshLogin", 600));

		// 服务器不可达：刷新失败，会话和登录状态不变，下一分钟再试
		String current = GlobalVars.currentSid;
		server.stop();
		// With the server down, refreshLogin returns false and leaves the sid and the login flag
		// unchanged.
		assertFalse((Boolean) timerStep("refreshLogin"));
		assertEquals(current, GlobalVars.currentSid);
		assertTrue(GlobalVars.loginSucceeded);
	}

	@Test
	public void heartbeatRunsWhileLoggedInAndStopsAtLogout() throws Exception {
		// 心跳间隔按系统配置：1 秒
		server.putConfig("sendUserAliveInterval", 1);
		login("13800000003");
		JSONObject first = awaitRequest("ucid.user.heartbeat", null, 3000);
		assertEquals(GlobalVars.currentSid, first.getJSONObject("data").getString("sid"));
		// A second, newer heartbeat within three seconds shows it repeats rather than firing once.
		awaitRequest("ucid.user.heartbeat", first, 3000);

		game.invoke(Commands.Logout, new Bundle());
		// 300 ms lets a heartbeat already in flight land. The last one is captured and must still
		// be the last after 2.5 seconds, more than two intervals.
		Thread.sleep(300);
		JSONObject last = server.lastRequest("ucid.user.heartbeat");
		Thread.sleep(2500);
		assertSame(last, server.lastRequest("ucid.user.heartbeat"));
	}

	@Test
	public void tipsArePolledFromLoginUntilLogout() throws Exception {
		// 进入游戏 120 秒后首次查询 tips（系统配置）
		server.putConfig("firstTipsDispalyTime", 120);
		server.addTip(new JSONObject().put("id", "t1").put("code", "c1").put("type", 0)
				.put("content", "双倍经验活动开始了").put("contentUrl", server.url() + "tips/t1"));
		login("13800000004");
		// 100 looper seconds is short of 120, so no tips query yet. The real 200 ms sleep gives a
		// background request time to reach the server if one had started.
		idleFor(100);
		Thread.sleep(200);
		assertNull(server.lastRequest(NotificationController.SERVICE));

		// Another 30 seconds takes the total past 120, so the query is sent.
		idleFor(30);
		JSONObject query = awaitRequest(NotificationController.SERVICE, null, 5000);
		assertEquals(GlobalVars.currentSid, query.getJSONObject("data").getString("sid"));
		// The NotificationView appears after the answer, so up to 50 idle rounds are allowed.
		for (int i = 0; i < 50 && windows(NotificationView.class).isEmpty(); i++) {
			Player.idle();
		}
		ArrayList<View> text = new ArrayList<View>();
		windows(NotificationView.class).get(0).findViewsWithText(text, "双倍经验活动开始了", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, text.size());

		// 退出登录：tips 收起，不再查询
		game.invoke(Commands.Logout, new Bundle());
		ShadowLooper.idleMainLooper();
		assertTrue(windows(NotificationView.class).isEmpty());
		// After 900 looper seconds the same query object is still the last one recorded.
		idleFor(900);
		Thread.sleep(200);
		assertSame(query, server.lastRequest(NotificationController.SERVICE));
	}

	@Test
	public void newerGamePackageIsOfferedAfterInitAndDownloaded() throws Exception {
		String apk = server.url() + "packages/game-2.apk";
		// The server is set to offer an update whose package is at apk.
		server.setGameUpdate(1, apk);
		init();
		// The update check follows init alone, without a login, and carries the game's package
		// name.
		JSONObject check = awaitRequest("system.game.check", null, 5000);
		assertEquals(game.getPackageName(), check.getJSONObject("data").getString("pkgName"));

		// 提示框借游戏的 Activity 显示（宿主按 activity_work_type 10 交出 Activity）
		callback("sdk(0) open", "activity_work_type=10");
		// Waits by type, since the latest dialog need not be an AlertDialog until the offer
		// appears.
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
			Player.idle();
		}
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", shadowOf(offer).getMessage().toString());
		assertEquals("稍后更新", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// 立即更新：没有下载管理器时交给系统按地址下载，并提示安装后重进游戏
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		// The started activity's intent is ACTION_VIEW on the APK URL.
		Intent download = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(apk, download.getDataString());
		AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请安装升级包后重新进入游戏", shadowOf(install).getMessage().toString());
		// Confirming the install prompt closes it once the main looper has run.
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(install.isShowing());
	}

	/** 某类日志在内置存储和 SD 卡上的文件 */
	private static List<File> logFiles(LogLevel level) {
		// Collects files from every LogLocation. A null directory or a failed listing adds
		// nothing.
		List<File> files = new ArrayList<File>();
		for (LogLocation location : LogLocation.values()) {
			String dir = LogFiles.dirPath(level, location);
			File[] all = dir == null ? null : new File(dir).listFiles();
			for (File f : all == null ? new File[0] : all) {
				files.add(f);
			}
		}
		return files;
	}

	@Test
	public void finishedLogFilesAreUploadedAndRemoved() throws Exception {
		// 上次运行写完的错误日志
		Logger.log("Game", "loadSave", "io", "存档读取失败", null, 3, "core_3.3.7");
		// Closing the logger leaves this as the single finished error file found below.
		Logger.close();
		List<File> finished = logFiles(LogLevel.ERROR);
		assertEquals(1, finished.size());

		// 系统配置要求上传错误日志：初始化后上传，成功后删除
		server.putConfig("log", new JSONObject().put("upload", 1).put("level", 1).put("size", 10));
		init();
		JSONObject upload = awaitRequest("system.log.upload", null, 5000).getJSONObject("data");
		assertEquals(1, upload.getInt("logType"));
		// The content is Base64 of UTF-8 log text. The expected fragment shows loadSave, 3, io and
		// the message joined by backticks.
		String content = new String(Base64.decode(upload.getString("content"), Base64.DEFAULT), StandardCharsets.UTF_8);
		assertTrue(content, content.contains("`loadSave`3`io`存档读取失败`"));
		// The file disappears some time after the upload, so up to 100 idle rounds are allowed.
		for (int i = 0; i < 100 && finished.get(0).exists(); i++) {
			Player.idle();
		}
		assertFalse(finished.get(0).exists());
		Thread.sleep(300);

		// 网络不通：上传失败的文件留到下次
		Logger.log("Game", "saveGame", "io", "存档写入失败", null, 3, "core_3.3.7");
		Logger.close();
		server.stop();
		// The upload thread is started directly. After a second, the new error text must still be
		// in some error file.
		UploadLogCtrl.startUploadThread();
		Thread.sleep(1000);
		boolean kept = false;
		for (File f : logFiles(LogLevel.ERROR)) {
			kept |= new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("存档写入失败");
		}
		assertTrue(kept);
	}

	/** 点一下悬浮按钮（不拖动） */
	private static void tap(View button) {
		// DOWN and UP at the same point, 50 ms apart, so the button sees a tap and not a drag.
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
	}

	/** 悬浮菜单里点“截图”，等到截图保存好的提示 */
	private ScreenshotTipView screenshot() throws Exception {
		tap(windows(BubbleButton.class).get(0));
		View menu = null;
		// The last window containing the text is taken as the menu.
		for (View v : windows(View.class)) {
			ArrayList<View> found = new ArrayList<View>();
			v.findViewsWithText(found, "截图", View.FIND_VIEWS_WITH_TEXT);
			menu = found.isEmpty() ? menu : v;
		}
		Player.click(menu, "截图");
		// Up to 100 rounds, waiting for a ScreenshotTipView that shows the saved text.
		for (int i = 0; i < 100; i++) {
			List<ScreenshotTipView> tips = windows(ScreenshotTipView.class);
			ArrayList<View> done = new ArrayList<View>();
			if (!tips.isEmpty()) {
				tips.get(0).findViewsWithText(done, "截图成功", View.FIND_VIEWS_WITH_TEXT);
			}
			if (!done.isEmpty()) {
				return tips.get(0);
			}
			Player.idle();
		}
		throw new AssertionError("没有截图成功的提示");
	}

	/** 相册（媒体库）：像不限制 _data 列的设备一样接受插入，记下插入的图片 */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * Inserted values are kept in order, and the returned Uri appends the count, 1 for the
		 * first image. The other methods return null or 0.
		 */
		final List<android.content.ContentValues> images = new ArrayList<android.content.ContentValues>();

		public boolean onCreate() {
			return true;
		}

		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			images.add(values);
			return android.content.ContentUris.withAppendedId(uri, images.size());
		}

		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(android.net.Uri uri) {
			return null;
		}

		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void screenshotFromTheFloatMenuIsSharedToTheForum() throws Exception {
		// Registered under the "media" authority, so inserts into the media store land in this
		// Gallery.
		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
		login("13800000005");
		Bundle floater = new Bundle();
		// After creation, the same Bundle gets the position and visibility used by
		// ShowFloatButton.
		game.invoke(Commands.CreateFloatButton, floater);
		floater.putDouble("x", 0);
		floater.putDouble("y", 50);
		floater.putBoolean("visible", true);
		game.invoke(Commands.ShowFloatButton, floater);

		// 截图存到 SD 卡并加入相册；分享：以会话签名上传到论坛，再打开发帖页面带上图片
		ScreenshotTipView tip = screenshot();
		// The _data column gives the saved file's path, and its non-zero length shows the image
		// was written.
		String path = gallery.images.get(0).getAsString("_data");
		assertTrue(path, new File(path).length() > 0);
		Player.click(tip, "分享");
		JSONObject upload = awaitRequest("forum.sdkclient", null, 5000).getJSONObject("data");
		assertEquals("image/jpeg", upload.getString("filetype"));
		// The upload declares the same size as the file on disk.
		assertEquals(new File(path).length(), upload.getInt("filesize"));
		callback("sdk(0) open", "uiBusiness=forumTopicNew", server.url() + "forum/topicNew?aid=");
		for (int i = 0; i < 50 && !windows(ScreenshotTipView.class).isEmpty(); i++) {
			Player.idle();
		}
		assertTrue(windows(ScreenshotTipView.class).isEmpty());
		// 提示移除后“分享中...”的动画不再走
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// The text is read, then read again 600 ms later with the looper run. Equal text means the
		// animation no longer runs.
		String sharing = ((TextView) tip.getChildAt(0)).getText().toString();
		Thread.sleep(600);
		ShadowLooper.idleMainLooper();
		assertEquals(sharing, ((TextView) tip.getChildAt(0)).getText().toString());

		// 服务器不通：提示稍后再试
		ShadowToast.reset();
		server.stop();
		Player.click(screenshot(), "分享");
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Player.idle();
		}
		assertEquals("网络没有响应，请稍后再试", ShadowToast.getTextOfLatestToast());

		// 退出登录后不能分享
		game.invoke(Commands.Logout, new Bundle());
		// After logout, a share click gives the login-required toast once the main looper has run.
		Player.click(screenshot(), "分享");
		ShadowLooper.idleMainLooper();
		assertEquals("请登录后重试", ShadowToast.getTextOfLatestToast());
	}
}
