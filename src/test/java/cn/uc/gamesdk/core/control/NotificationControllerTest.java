/*
 * Drives NotificationController's tip polling with the main looper's clock and a local
 * SdkServerStub that serves the tips. Queries run off the main thread and post their results back.
 * awaitQuery therefore waits in real time for the stub to record a request and then idles the
 * looper. Shown tips are found among the window manager's views. setUp first releases any polling
 * left by earlier tests, and tearDown releases it again.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.core.tip.NotificationView;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.stubs.SdkServerStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * tips 的轮询：首次查询的延时、逐条显示、关闭后不再显示（系统 tips 除外）、打开 tips 页面时暂停、release 后停止
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {
	private SdkServerStub server;

	@Before
	public void setUp() throws Exception {
		GlobalVars.context = RuntimeEnvironment.getApplication();
		// 之前的测试登录后留下的轮询
		NotificationController.release();
		shadowOf(Looper.getMainLooper()).idle();
		RexConfCtrl.initUiHtmlEntryConf();
		server = SdkServerStub.start();
		ServerUrls.setServerHost(server.url());
		// Registers a user at the stub to get a session id, which each tip query must carry.
		GlobalVars.currentSid = HttpWorker2.postRaw(null, "ucid.user.register",
				"{\"name\":\"tipuser\",\"password\":\"pw123456\"}", "core_3.3.7").getData().getString("sid");
		// Shortens the timings, in seconds as the idleFor steps show: the first query comes 10 s
		// after start, later queries every 300 s, and a waiting tip is checked every 30 s.
		GlobalVars.firstTipsDispalyDelay = 10;
		GlobalVars.getTipsInfoDelay = 300;
		GlobalVars.tipsShowInterval = 30;
	}

	@After
	public void tearDown() {
		NotificationController.release();
		shadowOf(Looper.getMainLooper()).idle();
		GlobalVars.currentSid = "";
		server.stop();
		ServerUrls.setServerHost("");
	}

	/**
	 * Builds a tip record as the stub serves it; type 1 is the kind the test treats as a system
	 * tip.
	 */
	private static JSONObject tip(String id, int type, String content) throws Exception {
		return new JSONObject().put("id", id).put("code", "c" + id).put("type", type).put("content", content)
				.put("contentUrl", "http://127.0.0.1/tips/" + id);
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The tips in the window now. */
	private static List<NotificationView> shown() {
		WindowManager wm = (WindowManager) GlobalVars.context.getSystemService(Context.WINDOW_SERVICE);
		List<NotificationView> views = new ArrayList<NotificationView>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof NotificationView) {
				views.add((NotificationView) v);
			}
		}
		return views;
	}

	private static String text(NotificationView view) {
		// The view's second child holds the tip text; its third child is the close control the
		// test clicks.
		return ((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString();
	}

	/** Runs the main looper until the server has answered a newer query than {@code before} and the answer is handled. */
	private JSONObject awaitQuery(JSONObject before) throws Exception {
		// The wait uses real time because the query runs off the main thread; the identity check
		// works because each recorded request is a new object.
		for (int i = 0; i < 500 && server.lastRequest(NotificationController.SERVICE) == before; i++) {
			Thread.sleep(10);
		}
		JSONObject request = server.lastRequest(NotificationController.SERVICE);
		assertNotSame(before, request);
		// Then idles the looper repeatedly so the answer posted back to the main thread is
		// handled.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return request;
	}

	@Test
	public void tipsArePolledAndShownOneAtATime() throws Exception {
		server.addTip(tip("t1", 0, "新活动 #点击查看#"));
		server.addTip(tip("t2", 1, "系统维护通知"));
		NotificationController.start();
		// At 9 s the 10 s first-query delay has not passed.
		idleFor(9);
		assertNull(server.lastRequest(NotificationController.SERVICE));

		idleFor(1);
		JSONObject first = awaitQuery(null);
		assertEquals(GlobalVars.currentSid, first.getJSONObject("data").getString("sid"));
		assertEquals(1, shown().size());
		// The # markers are stripped from the shown content.
		assertEquals("新活动 点击查看", text(shown().get(0)));
		// the second waits while the first is up
		idleFor(30);
		assertEquals("新活动 点击查看", text(shown().get(0)));

		// closed by the user: the next one comes at the next check
		shown().get(0).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown().isEmpty());
		idleFor(30);
		assertEquals("系统维护通知", text(shown().get(0)));

		// next query: the closed system tip comes back, the cancelled one does not
		shown().get(0).getChildAt(2).performClick();
		// Query times: the first came at 10 s, the two 30 s waits reach 70 s, and 240 more makes
		// 310 s, exactly 300 s after the first.
		idleFor(240);
		JSONObject second = awaitQuery(first);
		assertEquals(1, shown().size());
		assertEquals("系统维护通知", text(shown().get(0)));

		// while a tips page is open nothing shows; it shows once the page is closed
		shown().get(0).getChildAt(2).performClick();
		NotificationController.onTipOpened();
		// Another 300 s brings the third query at 610 s, but nothing shows while a tips page is
		// open.
		idleFor(300);
		JSONObject third = awaitQuery(second);
		assertTrue(shown().isEmpty());
		// Closing the page lets the held tip appear at once.
		NotificationController.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("系统维护通知", text(shown().get(0)));

		// release: the tip goes, no more queries
		NotificationController.release();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown().isEmpty());
		// Long past several query intervals, plus real time for any worker still running, the last
		// recorded request is still the third one.
		idleFor(900);
		Thread.sleep(200);
		assertSame(third, server.lastRequest(NotificationController.SERVICE));
	}
}
