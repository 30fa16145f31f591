/*
 * Checks that GlobalVars.save writes the login state into a Bundle and restore reads it back. The
 * login flag, session id, ucid and gameParam's game id all survive after each field is cleared in
 * between.
 */
package cn.uc.gamesdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalVarsTest {

    @Test
    public void loginStateSurvivesSaveAndRestore() {
        GlobalVars.loginSucceeded = true;
        GlobalVars.currentSid = "sid-1";
        GlobalVars.ucid = 42;
        GameParamInfo game = new GameParamInfo();
        game.setGameId(7);
        GlobalVars.gameParam = game;
        Bundle saved = new Bundle();
        GlobalVars.save(saved);

        // Clears each field to a value unlike the saved one, so each assert below can pass only
        // through restore.
        GlobalVars.loginSucceeded = false;
        GlobalVars.currentSid = "";
        GlobalVars.ucid = 0;
        GlobalVars.gameParam = null;
        GlobalVars.restore(saved);

        assertTrue(GlobalVars.loginSucceeded);
        assertEquals("sid-1", GlobalVars.currentSid);
        assertEquals(42, GlobalVars.ucid);
        assertEquals(7, GlobalVars.gameParam.getGameId());
    }
}
