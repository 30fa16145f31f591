/*
 * Checks where PackParamIni takes the channel id from, and when it treats the packed config file
 * as changed. With no SD copy, the id packed in the app's assets is returned and also written to
 * the SD copy; once an SD copy exists, its id wins. The file counts as changed until
 * savePackFileMd5 stores its digest, and again whenever the stored digest differs.
 */
package cn.uc.gamesdk.core.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.uc.gamesdk.global.GameParamInfo;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackParamIniTest {

    @Before
    public void setUp() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        GameParamInfo game = new GameParamInfo();
        game.setGameId(777);
        GlobalVars.gameParam = game;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Removes any SD copy so the packed channel is used first.
        new File(ChannelIdSync.getConfigFilePath()).delete();
    }

    @Test
    public void channelComesFromPackIniThenFromSdCard() {
        // assets/UCGameConfig.ini 中打包的渠道，读出后同步到SD卡
        assertEquals("JY_1", PackParamIni.getChannelId(GlobalVars.context));
        assertEquals("JY_1", ChannelIdSync.readChannelIdFromSd());

        // SD卡上已有渠道时以SD卡为准
        ChannelIdSync.saveChannelId("JY_5");
        assertEquals("JY_5", PackParamIni.getChannelId(GlobalVars.context));
    }

    @Test
    public void packFileCountsAsChangedUntilItsMd5IsSaved() {
        assertTrue(PackParamIni.isPackFileChanged(GlobalVars.context));
        PackParamIni.savePackFileMd5();
        assertFalse(PackParamIni.isPackFileChanged(GlobalVars.context));
        // Any stored value that differs from the file's digest makes the file count as changed
        // again.
        SdkPreference.setPackFileMd5("0");
        assertTrue(PackParamIni.isPackFileChanged(GlobalVars.context));
    }
}
