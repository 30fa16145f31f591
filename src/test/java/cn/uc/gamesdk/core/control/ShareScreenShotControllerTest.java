package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.uc.gamesdk.core.http.HttpResponse2;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.login2.RegisterData;
import cn.uc.gamesdk.core.model.ScreenshotInfo;
import cn.uc.gamesdk.global.GameParamInfo;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;
import cn.uc.gamesdk.stubs.SdkServerStub;

/**
 * Sharing a screenshot: the upload is signed with the session and accepted by the (stand-in) forum server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenShotControllerTest {
    private SdkServerStub server;

    @Before
    public void setUp() throws Exception {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        GlobalVars.gameParam = new GameParamInfo();
        server = SdkServerStub.start();
        ServerUrls.putServerUrl("ucid", server.url());
        ServerUrls.putServerUrl("forum", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        ServerUrls.clearServerUrls();
    }

    @Test
    public void uploadIsSignedWithTheSession() throws Exception {
        RegisterData reg = new RegisterData();
        reg.setName("bob");
        reg.setPassword("plain");
        JSONObject login = HttpWorker2.post("ucid.user.register", reg, "core_3.3.7").getData();
        GlobalVars.currentSid = login.getString("sid");
        GlobalVars.ucid = login.getInt("ucid");

        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
        out.close();
        ScreenshotInfo info = new ScreenshotInfo();
        info.setFormat(Bitmap.CompressFormat.PNG);
        info.setPath(png.getPath());

        final HttpResponse2[] result = new HttpResponse2[1];
        ShareScreenShotController.share(info, new UniversalCallback<HttpResponse2>() {
            @Override
            public void callback(Integer code, HttpResponse2 data) {
                result[0] = data;
            }
        });

        assertTrue(result[0].getMessage(), result[0].isSuccess());
        assertNotNull(result[0].getData().getString("aid"));
        JSONObject req = server.lastRequest("forum.sdkclient");
        assertEquals(7, req.getJSONObject("data").getInt("filesize"));
        assertEquals("image/png", req.getJSONObject("data").getString("filetype"));

        // the same upload under a session the server did not issue is refused
        GlobalVars.currentSid = "forged";
        ShareScreenShotController.share(info, new UniversalCallback<HttpResponse2>() {
            @Override
            public void callback(Integer code, HttpResponse2 data) {
                result[0] = data;
            }
        });
        assertEquals(SdkServerStub.NOT_LOGGED_IN, result[0].getCode());
    }
}
