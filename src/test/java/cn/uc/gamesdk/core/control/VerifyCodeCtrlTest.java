/*
 * Checks VerifyCodeCtrl.checkDeviceVerify against the verify code kept in SdkPreference. The first
 * call stores a non-empty code for this device, and a repeated call with matching codes keeps the
 * stored accounts. Once the stored code differs, four stores are emptied: UC accounts, game
 * accounts, login history and auth info. The device's own code is then written back.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.data.store.AuthInfoStore;
import cn.uc.gamesdk.core.model.AuthInfo;
import cn.uc.gamesdk.core.model.GameAccount;
import cn.uc.gamesdk.core.model.LoginHistory;
import cn.uc.gamesdk.core.model.UcAccount;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodeCtrlTest {

    /** 保存的 verifyCode 与本机不符（数据来自别的设备）：清除全部本地账号数据并记下本机的 verifyCode */
    @Test
    public void deviceMismatchWipesAccountStores() {
        // One record goes into each of the four stores, so the wipe can be seen in every one.
        GlobalVars.context = RuntimeEnvironment.getApplication();
        UcAccount ua = new UcAccount();
        ua.setAccount("alice");
        AccountStores.ucAccountStore().saveRecord(ua);
        GameAccount ga = new GameAccount();
        ga.setAccount("role1");
        AccountStores.gameAccountStore().insertRecord(ga);
        LoginHistory history = new LoginHistory();
        history.setAccount("13800000000");
        AccountStores.historyStore().saveRecord(history);
        AuthInfo auth = new AuthInfo();
        auth.setImei("imei-1");
        new AuthInfoStore().insert(auth);

        // The first call stores the device code, and reading it here gives the value expected
        // after the wipe. The second call, with equal codes, must keep the single UC account.
        VerifyCodeCtrl.checkDeviceVerify();
        String own = SdkPreference.getVerifyCode();
        VerifyCodeCtrl.checkDeviceVerify();
        assertEquals(1, AccountStores.ucAccountStore().getCount());

        // Any value other than the device's own code acts as data from another device.
        SdkPreference.setVerifyCode("from-another-device");
        VerifyCodeCtrl.checkDeviceVerify();

        assertEquals(0, AccountStores.ucAccountStore().getCount());
        assertEquals(0, AccountStores.gameAccountStore().getRecords().size());
        assertEquals(0, AccountStores.historyStore().getRecords().size());
        // Auth info is looked up by the IMEI it was inserted with; null means the row is gone.
        assertNull(new AuthInfoStore().query("imei-1"));
        assertEquals(own, SdkPreference.getVerifyCode());
        assertNotEquals("", own);
    }
}
