package cn.uc.gamesdk.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.http.request.ChangePasswordData;
import cn.uc.gamesdk.core.login2.LoginData;
import cn.uc.gamesdk.core.login2.RegisterData;
import cn.uc.gamesdk.global.GameParamInfo;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.stubs.SdkServerStub;

/**
 * Passwords encrypted by KeyManager (asset key, then a key fetched from the server) are decrypted by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyManagerTest {
    private SdkServerStub server;

    @Before
    public void setUp() throws Exception {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        GlobalVars.gameParam = new GameParamInfo();
        server = SdkServerStub.start();
        ServerUrls.setServerHost(server.url());
        new File(KeyManager.keyFilePath).delete();
        KeyManager.key = null;
        KeyManager.keyVersion = -1;
    }

    @After
    public void tearDown() {
        server.stop();
        ServerUrls.setServerHost("");
    }

    private SdkResponse login(String name, String cipher) {
        LoginData data = new LoginData();
        data.setName(name);
        data.setPassword(cipher);
        data.setEncrypt(1);
        return HttpWorker2.post("ucid.user.login", data, "core_3.3.7");
    }

    @Test
    public void serverDecryptsWhatKeyManagerEncrypts() throws Exception {
        RegisterData reg = new RegisterData();
        reg.setName("alice");
        reg.setPassword(KeyManager.encrypt(1, "secret1"));
        reg.setEncrypt(1);
        assertTrue(HttpWorker2.post("ucid.user.register", reg, "core_3.3.7").isSuccess());

        SdkResponse ok = login("alice", KeyManager.encrypt(1, "secret1"));
        assertTrue(ok.isSuccess());
        assertEquals(SdkServerStub.DECRYPT_FAILED, login("alice", "1|bm90LWVuY3J5cHRlZA==").getCode());

        // a new key from system.getSecurityKey, then a nonce-carrying password (type 2) for the change
        assertTrue(KeyManager.fetchKey());
        assertEquals(2, KeyManager.keyVersion);
        ChangePasswordData change = new ChangePasswordData();
        change.setSid(ok.getData().getString("sid"));
        change.setOldPassword(KeyManager.encrypt(1, "secret1"));
        change.setNewPassword(KeyManager.encrypt(2, "secret3"));
        change.setEncrypt(1);
        assertTrue(HttpWorker2.post("ucid.user.changePassword", change, "core_3.3.7").isSuccess());
        assertTrue(login("alice", KeyManager.encrypt(1, "secret3")).isSuccess());
        assertEquals(SdkServerStub.WRONG_PASSWORD, login("alice", KeyManager.encrypt(1, "secret2")).getCode());
    }
}
