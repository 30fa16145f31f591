/*
 * Runs GuestLogin.start against a local SdkServerStub and reads each result code from the guest
 * callback registered with CpNotifier. Success sets GlobalVars.isGuest and a session, and a repeat
 * login keeps the ucid. Missing server address, no active network and a stopped server each give
 * their own code. tearDown resets the guest state and server host so later tests start clean.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.stubs.SdkServerStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 游客登录的结果码：成功（同一设备同一游客账号）、未初始化、网络不可用、服务端无响应
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
	private SdkServerStub server;
	private final List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		GlobalVars.context = RuntimeEnvironment.getApplication();
		GlobalVars.isGuest = false;
		GlobalVars.currentSid = "";
		// Starts with no server address, so the first login finds the SDK uninitialised.
		ServerUrls.clearServerUrls();
		server = SdkServerStub.start();
		CpNotifier.setGuestCallback(new UCCallbackListener<String>() {
			public void callback(int code, String msg) {
				codes.add(code);
			}
		});
	}

	@After
	public void tearDown() {
		LoginController.cancelRefreshTimer();
		GlobalVars.isGuest = false;
		GlobalVars.currentSid = "";
		server.stop();
		ServerUrls.setServerHost("");
	}

	/**
	 * Starts a guest login and waits up to 500 × 10 ms, idling the main looper, for the guest
	 * callback to record a new code, which it then returns.
	 */
	private int login() throws Exception {
		int before = codes.size();
		GuestLogin.start();
		for (int i = 0; i < 500 && codes.size() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return codes.get(codes.size() - 1);
	}

	@Test
	public void guestLoginResultCodes() throws Exception {
		// no server address: not initialised
		assertEquals(-10, login());
		assertFalse(GlobalVars.isGuest);

		ServerUrls.setServerHost(server.url());
		assertEquals(0, login());
		assertTrue(GlobalVars.isGuest);
		// The stub hands out sids with this prefix.
		assertTrue(GlobalVars.currentSid.startsWith("sid"));
		int ucid = GlobalVars.ucid;
		String sid = GlobalVars.currentSid;
		// A second guest login on the same device keeps the ucid but gets a new session.
		assertEquals(0, login());
		assertEquals(ucid, GlobalVars.ucid);
		assertFalse(sid.equals(GlobalVars.currentSid));

		ConnectivityManager cm = (ConnectivityManager) GlobalVars.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the login gives -12; the saved network info is put back for the
		// next step.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-12, login());
		shadowOf(cm).setActiveNetworkInfo(network);

		// With the stub stopped nothing answers, which gives -2.
		server.stop();
		assertEquals(-2, login());
	}
}
