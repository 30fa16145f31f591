package cn.uc.gamesdk.core.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.stubs.SdkServerStub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GetSid、IsUCVip、GetUCVipInfo、GetUCZoneFriendList 的应答：未初始化、未登录、已登录、会话已失效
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

	private Object[] call(Commands cmd, Bundle params) throws Exception {
		int before = answers.size();
		new UserInfoCall().call(cmd, params, null, listener);
		for (int i = 0; i < 500 && answers.size() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answers.get(answers.size() - 1);
	}

	private static String register(String name) throws Exception {
		return HttpWorker2.postRaw(null, "ucid.user.register", new JSONObject().put("name", name)
				.put("password", "pw123456").put("nickName", "nick-" + name).toString(), "core_3.3.7").getData()
				.getString("sid");
	}

	@Test
	public void answersBeforeAndAfterLogin() throws Exception {
		Bundle page = new Bundle();
		page.putInt("page", 1);
		page.putInt("count", 10);

		GlobalVars.initSucceeded = false;
		assertEquals(-10, new UserInfoCall().call(Commands.IsUCVip, new Bundle(), null, listener).getInt("status"));
		assertEquals(-10, answers.get(0)[0]);

		GlobalVars.initSucceeded = true;
		assertEquals("", new UserInfoCall().call(Commands.GetSid, new Bundle(), null, null).getString("sid"));
		assertEquals(-11, call(Commands.IsUCVip, new Bundle())[0]);
		assertEquals(-11, call(Commands.GetUCVipInfo, new Bundle())[0]);
		assertEquals(-11, call(Commands.GetUCZoneFriendList, page)[0]);
		assertNull(server.lastRequest("ucid.vip.isVip"));

		register("friend");
		GlobalVars.currentSid = register("me");
		GlobalVars.loginSucceeded = true;
		assertEquals(GlobalVars.currentSid,
				new UserInfoCall().call(Commands.GetSid, new Bundle(), null, null).getString("sid"));
		Object[] vip = call(Commands.IsUCVip, new Bundle());
		assertEquals(0, vip[0]);
		assertEquals(Boolean.FALSE, vip[1]);
		Object[] info = call(Commands.GetUCVipInfo, new Bundle());
		assertEquals(0, info[0]);
		assertEquals(0, ((JSONObject) info[1]).getInt("level"));
		Object[] friends = call(Commands.GetUCZoneFriendList, page);
		assertEquals(0, friends[0]);
		assertEquals("nick-friend",
				((JSONObject) friends[1]).getJSONArray("friends").getJSONObject(0).getString("nickName"));

		// the server no longer knows the session
		GlobalVars.currentSid = "sid-expired";
		assertEquals(-11, call(Commands.IsUCVip, new Bundle())[0]);
	}
}
