/*
 * Checks how UserInfoCall refuses user-info commands before init, before login, and with a session
 * the stub does not know. Answers arrive through the listener, which appends the code and data to
 * answers. The call helper waits on the main looper until a new answer appears. setUp points
 * requests at a fresh SdkServerStub, and tearDown stops it and resets the global login state.
 */
package cn.uc.gamesdk.core.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Commands;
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
 * GetSid、IsUCVip、GetUCVipInfo、GetUCZoneFriendList 的应答：未初始化、未登录、会话已失效（已登录时的应答见 GameJobsTest）
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoCallTest {
	private SdkServerStub server;
	/** code and data of each callback, in order */
	private final List<Object[]> answers = new ArrayList<Object[]>();

	private final UCCallbackListener<Object> listener = new UCCallbackListener<Object>() {
		public void callback(int code, Object data) {
			answers.add(new Object[] { code, data });
		}
	};

	@Before
	public void setUp() throws Exception {
		GlobalVars.context = RuntimeEnvironment.getApplication();
		server = SdkServerStub.start();
		ServerUrls.setServerHost(server.url());
		GlobalVars.initSucceeded = true;
		GlobalVars.loginSucceeded = false;
		GlobalVars.currentSid = "";
	}

	@After
	public void tearDown() {
		LoginController.cancelRefreshTimer();
		GlobalVars.initSucceeded = false;
		GlobalVars.loginSucceeded = false;
		GlobalVars.currentSid = "";
		server.stop();
		ServerUrls.setServerHost("");
	}

	/**
	 * Notes how many answers exist, runs the command, then waits up to 500 × 10 ms for one more
	 * while idling the main looper, and returns the newest answer; if none arrives, it returns the
	 * previous last one.
	 */
	private Object[] call(Commands cmd, Bundle params) throws Exception {
		int before = answers.size();
		new UserInfoCall().call(cmd, params, null, listener);
		for (int i = 0; i < 500 && answers.size() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answers.get(answers.size() - 1);
	}

	@Test
	public void refusedBeforeInitOrLoginOrOnceTheSessionExpired() throws Exception {
		Bundle page = new Bundle();
		page.putInt("page", 1);
		page.putInt("count", 10);

		GlobalVars.initSucceeded = false;
		// Before init the refusal comes both as the returned status and through the listener
		// without any looper idling, so answers.get(0) is already set.
		assertEquals(-10, new UserInfoCall().call(Commands.IsUCVip, new Bundle(), null, listener).getInt("status"));
		assertEquals(-10, answers.get(0)[0]);

		GlobalVars.initSucceeded = true;
		// GetSid answers in the returned bundle, so no listener is needed; with no session the sid
		// is empty.
		assertEquals("", new UserInfoCall().call(Commands.GetSid, new Bundle(), null, null).getString("sid"));
		assertEquals(-11, call(Commands.IsUCVip, new Bundle())[0]);
		assertEquals(-11, call(Commands.GetUCVipInfo, new Bundle())[0]);
		assertEquals(-11, call(Commands.GetUCZoneFriendList, page)[0]);
		// The refusals for missing login happen locally, since the stub never saw a VIP check
		// request.
		assertNull(server.lastRequest("ucid.vip.isVip"));

		// logged in, but the server no longer knows the session
		GlobalVars.loginSucceeded = true;
		GlobalVars.currentSid = "sid-expired";
		// Only the sid differs from a normal logged-in call; the stub does not know it, and the
		// call still answers -11.
		assertEquals(-11, call(Commands.IsUCVip, new Bundle())[0]);
	}
}
