package cn.uc.gamesdk.core.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import cn.uc.gamesdk.core.data.store.AuthInfoStore;
import cn.uc.gamesdk.core.data.store.UcAccountStore;
import cn.uc.gamesdk.core.model.AuthInfo;
import cn.uc.gamesdk.core.model.GameAccount;
import cn.uc.gamesdk.core.model.LoginHistory;
import cn.uc.gamesdk.core.model.UcAccount;
import cn.uc.gamesdk.core.storage.db.AccountHistoryStore;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountStoresTest {

    @Before
    public void setUp() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
    }

    private static UcAccount uc(String account, String password, boolean random, long time) {
        UcAccount ua = new UcAccount();
        ua.setAccount(account);
        ua.setPassword(password);
        ua.setRandomPassword(random);
        ua.setLastLoginTime(time);
        return ua;
    }

    private static LoginHistory phone(String account, String ticket, long time) {
        LoginHistory history = new LoginHistory();
        history.setAccount(account);
        history.setPassword(ticket);
        history.setTime(time);
        return history;
    }

    /** SDK 以新上下文重新注册后，从数据库文件读回：账号忽略大小写，同一账号只有一条，最近的在前 */
    @Test
    public void savedRecordsAreFoundAgainAfterReopenIgnoringCase() {
        AccountStores.ucAccountStore().saveRecord(uc("Alice", "enc1", false, 100));
        AccountStores.ucAccountStore().saveRecord(uc("bob", "enc-b", false, 200));
        AccountStores.ucAccountStore().saveRecord(uc("ALICE", "enc2", false, 300));
        GameAccount role = new GameAccount();
        role.setAccount("role1");
        role.setPassword("p");
        AccountStores.gameAccountStore().insertRecord(role);
        AccountStores.historyStore().saveRecord(phone("13800000000", "t1", 150));
        AuthInfo auth = new AuthInfo();
        auth.setImei("imei-1");
        auth.setPayKey("key-1");
        new AuthInfoStore().insert(auth);
        assertTrue(AccountStores.fileStore().commit());

        GlobalVars.context = new ContextWrapper(RuntimeEnvironment.getApplication());

        UcAccountStore ucStore = AccountStores.ucAccountStore();
        assertEquals(2, ucStore.getCount());
        assertEquals("ALICE", ucStore.getRecords().get(0).getAccount());
        assertEquals("enc2", ucStore.findByAccount("alice").getPassword());
        assertEquals(300, ucStore.getLastLoginTime());
        assertEquals("p", AccountStores.gameAccountStore().findByAccount("ROLE1").getPassword());
        assertEquals("t1", AccountStores.historyStore().findByAccount("13800000000").getPassword());
        assertEquals(150, AccountStores.historyStore().getLastLoginTime());
        AuthInfo cached = new AuthInfoStore().query("imei-1");
        assertEquals("key-1", cached.getPayKey());
        assertTrue(cached.getAuthTime() > 0);
        assertNull(new AuthInfoStore().query("imei-2"));
    }

    /** 删除历史：按账号（忽略大小写）删掉一条，重复删除报告没有删到 */
    @Test
    public void removalFromHistory() {
        AccountHistoryStore history = AccountStores.historyStore();
        history.saveRecord(phone("13800000001", "t1", 100));
        history.saveRecord(phone("13800000002", "t2", 200));
        AccountStores.ucAccountStore().saveRecord(uc("carol", "", false, 100));

        assertTrue(history.remove("13800000002"));
        assertFalse(history.remove("13800000002"));
        assertEquals(1, history.getRecords().size());
        assertEquals("13800000001", history.getRecords().get(0).getAccount());
        assertEquals(100, history.getLastLoginTime());

        UcAccount target = new UcAccount();
        target.setAccount("CAROL");
        assertEquals(1, AccountStores.ucAccountStore().delete(target));
        assertEquals(0, AccountStores.ucAccountStore().getCount());
        assertEquals(0, AccountStores.ucAccountStore().getLastLoginTime());
    }

    /** 随机密码标记：再次登录写入 "noPwd" 时保留已存的随机密码；改为非随机后不再给出随机密码 */
    @Test
    public void randomPasswordMark() {
        UcAccountStore store = AccountStores.ucAccountStore();
        store.saveRecord(uc("dave", "r123", true, 100));
        store.saveRecord(uc("Dave", "noPwd", true, 200));
        UcAccount saved = store.findByAccount("dave");
        assertTrue(saved.isRandomPassword());
        assertEquals("r123", saved.getRandomPassword());

        store.saveRecord(uc("dave", "static", false, 300));
        saved = store.findByAccount("dave");
        assertEquals("static", saved.getPassword());
        assertEquals("", saved.getRandomPassword());

        store.saveRecord(uc("erin", "noPwd", false, 400));
        assertEquals("", store.findByAccount("erin").getPassword());
    }
}
