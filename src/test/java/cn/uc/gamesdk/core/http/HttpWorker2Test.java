/*
 * Tests HttpWorker2 and SdkResponse against SdkServerStub on loopback. The server records each
 * request by service name, so tests read back the JSON sent, with its data, game, client and sid
 * parts. Three outcomes are kept apart: a failure code from the server gives isOk true and
 * isSuccess false, and no answer gives CODE_NETWORK_ERROR with both false. setUp points ServerUrls
 * at the server and fills the game parameters and session id that requests are built from.
 * tearDown resets the static host, URL table and update listener, so they do not carry into later
 * tests.
 */
package cn.uc.gamesdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.uc.gamesdk.core.login2.IsVipData;
import cn.uc.gamesdk.core.login2.NullData;
import cn.uc.gamesdk.core.login2.RefreshLoginData;
import cn.uc.gamesdk.core.login2.SystemConfigData;
import cn.uc.gamesdk.global.GameParamInfo;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.stubs.SdkServerStub;

/**
 * The request format and the answer parsing of HttpWorker2 / SdkResponse, against the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpWorker2Test {
    private SdkServerStub server;

    @Before
    public void setUp() throws Exception {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        // gameId 123 and the client sid set below are the values the request assertions look for.
        GameParamInfo game = new GameParamInfo();
        game.setCpId(7);
        game.setGameId(123);
        GlobalVars.gameParam = game;
        GlobalVars.currentSid = "sid-of-client";
        // While this host is set, services are posted to the server started here.
        server = SdkServerStub.start();
        ServerUrls.setServerHost(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        ServerUrls.setServerHost("");
        ServerUrls.clearServerUrls();
        SdkResponse.setUpdateListener(null);
    }

    @Test
    public void requestReachesServerAndFailureCodeComesBack() throws Exception {
        RefreshLoginData data = new RefreshLoginData();
        data.setSid("unknown-sid");
        // The last argument arrives in the request as client.mv.
        SdkResponse res = HttpWorker2.post("ucid.user.refreshLogin", data, "core_3.3.7");

        JSONObject req = server.lastRequest("ucid.user.refreshLogin");
        assertEquals("unknown-sid", req.getJSONObject("data").getString("sid"));
        assertEquals(123, req.getJSONObject("game").getInt("gameId"));
        assertEquals("core_3.3.7", req.getJSONObject("client").getString("mv"));
        // The top-level sid comes from GlobalVars.currentSid, separate from the data.sid sent in
        // the body.
        assertEquals("sid-of-client", req.getString("sid"));
        // the server's failure code, told apart from a network error
        assertEquals(SdkServerStub.NOT_LOGGED_IN, res.getCode());
        assertFalse(res.isSuccess());
        assertTrue(res.isOk());

        // NullData produces a request without any data key.
        HttpWorker2.post("ucid.user.ucidHistory", new NullData(), "core_3.3.7");
        assertFalse(server.lastRequest("ucid.user.ucidHistory").has("data"));

        // async: answered on a background thread through the callback
        final SdkResponse[] async = new SdkResponse[1];
        final CountDownLatch done = new CountDownLatch(1);
        // postAsync returns before the answer arrives. The latch waits up to ten seconds for
        // onResult on another thread, and the one-element array carries the response out of the
        // anonymous class.
        HttpWorker2.postAsync("ucid.vip.isVip", new IsVipData(), new ResponseCallback() {
            @Override
            public void onResult(SdkResponse response) {
                async[0] = response;
                done.countDown();
            }
        }, "core_3.3.7");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(SdkServerStub.NOT_LOGGED_IN, async[0].getCode());
    }

    @Test
    public void systemConfigAnswerGivesDataAndUpdateFrequency() throws Exception {
        // Starts at -1, so a value of 0 proves the listener was called with the server's
        // frequency.
        final int[] heard = { -1 };
        SdkResponse.setUpdateListener(new UpdateListener() {
            @Override
            public void onUpdateFrequency(int frequency) {
                heard[0] = frequency;
            }
        });
        server.setUpdateFreq(0);
        // postWithFlag takes an explicit host URL and a force flag. In the request, true appears
        // as force 1, and SystemConfigData(true) appears as data.debug 1.
        SdkResponse res = HttpWorker2.postWithFlag(ServerUrls.getHostUrl(), "system.config",
                new SystemConfigData(true), true, "core_3.3.7");

        assertTrue(res.isSuccess());
        assertNotNull(res.getData().getJSONArray("host"));
        assertEquals(0, res.getUpdateFreq());
        assertEquals(0, heard[0]);
        JSONObject req = server.lastRequest("system.config");
        assertEquals(1, req.getInt("force"));
        assertEquals(1, req.getJSONObject("data").getInt("debug"));

        // without the debug host, the service goes to its scope's address from the host list
        ServerUrls.setServerHost("");
        // With an empty host and no URL for the service's scope, the post fails with
        // CODE_NOT_INIT.
        assertEquals(SdkResponse.CODE_NOT_INIT, HttpWorker2.post("ucid.user.ucidHistory", new NullData(), "v").getCode());
        // Registering the server under "ucid", the leading part of the service name, makes the
        // same post succeed.
        ServerUrls.putServerUrl("ucid", server.url());
        assertTrue(HttpWorker2.post("ucid.user.ucidHistory", new NullData(), "v").isSuccess());
    }

    @Test
    public void networkErrorIsToldApart() {
        // The server is stopped first, so the connection fails. postRaw takes a null host and the
        // data as a ready JSON string.
        server.stop();
        SdkResponse res = HttpWorker2.postRaw(null, "ucid.user.refreshLogin", "{\"sid\":\"x\"}", "core_3.3.7");
        assertEquals(SdkResponse.CODE_NETWORK_ERROR, res.getCode());
        assertFalse(res.isOk());
        assertFalse(res.isSuccess());
    }
}
