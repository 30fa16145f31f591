/*
 * Checks the channel id copy that ChannelIdSync keeps on external storage. A saved id reads back.
 * When the plain field has been edited, the encrypted field wins and the file is rewritten to
 * match. A file with only the plain field is read and gains an encrypted field. A changed install
 * time makes the read return an empty string. Nothing is written or read while storage is removed.
 */
package cn.uc.gamesdk.core.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import cn.uc.gamesdk.core.security.Base64Codec;
import cn.uc.gamesdk.core.security.DigestUtil;
import cn.uc.gamesdk.core.util.FileUtil;
import cn.uc.gamesdk.global.GameParamInfo;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelIdSyncTest {

    private File file;

    @Before
    public void setUp() {
        // The context and game are set before the path is taken; the file is then deleted so each
        // test starts without one.
        GlobalVars.context = RuntimeEnvironment.getApplication();
        GameParamInfo game = new GameParamInfo();
        game.setGameId(555);
        GlobalVars.gameParam = game;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        file = new File(ChannelIdSync.getConfigFilePath());
        file.delete();
    }

    @Test
    public void savedChannelIsReadBackFromEncryptedCopyAndReinstallForgetsIt() throws Exception {
        ChannelIdSync.saveChannelId("JY_9");
        assertEquals("JY_9", ChannelIdSync.readChannelIdFromSd());

        // 明文被改过：以加密的渠道为准，并写回一致的文件
        JSONObject json = new JSONObject(FileUtil.readFile(file));
        json.put("channelId", "FAKE");
        FileUtil.writeFile(file.getPath(), json.toString());
        assertEquals("JY_9", ChannelIdSync.readChannelIdFromSd());
        assertEquals("JY_9", new JSONObject(FileUtil.readFile(file)).getString("channelId"));

        // 只有明文渠道的旧文件
        json.remove("channelIdEncrypt");
        json.put("channelId", "OLD_1");
        FileUtil.writeFile(file.getPath(), json.toString());
        assertEquals("OLD_1", ChannelIdSync.readChannelIdFromSd());
        // The added field holds the id encrypted and then Base64 encoded, so decoding and
        // decrypting it gives the id back.
        assertEquals("OLD_1", DigestUtil.decrypt(Base64Codec.decode(
                new JSONObject(FileUtil.readFile(file)).getString("channelIdEncrypt"))));

        // 安装时间不同（重新安装）：不用SD卡上的渠道
        json = new JSONObject(FileUtil.readFile(file));
        // The file is re-read because the previous read rewrote it; any change to the stored
        // install time, here one more, is treated as a reinstall.
        json.put("installTime", json.getLong("installTime") + 1);
        FileUtil.writeFile(file.getPath(), json.toString());
        assertEquals("", ChannelIdSync.readChannelIdFromSd());
    }

    @Test
    public void nothingIsSavedOrReadWithoutSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ChannelIdSync.saveChannelId("JY_9");
        // With storage removed the save writes no file, and the read returns an empty string
        // rather than failing.
        assertFalse(file.exists());
        assertEquals("", ChannelIdSync.readChannelIdFromSd());
    }
}
