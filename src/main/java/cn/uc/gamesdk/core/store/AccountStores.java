/*
 * Lazily builds one AccountFileStore on the SDK's current context, plus the four record stores
 * over it, and hands them out from synchronized getters. Each getter first calls open. open
 * compares GlobalVars.context by identity with the context used last time; when it differs, it
 * closes the old file store and builds a fresh set. Store objects obtained before such a switch
 * keep referring to the previous, closed file store.
 */
package cn.uc.gamesdk.core.store;

import android.content.Context;

import cn.uc.gamesdk.core.data.store.GameAccountStore;
import cn.uc.gamesdk.core.data.store.RexProjectStore;
import cn.uc.gamesdk.core.data.store.UcAccountStore;
import cn.uc.gamesdk.core.storage.db.AccountFileStore;
import cn.uc.gamesdk.core.storage.db.AccountHistoryStore;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 账号数据库及其各类记录的入口：在 SDK 当前的上下文上打开；SDK 以新的上下文重新注册（重启）时，在新上下文上重新打开
 */
public class AccountStores {

	private static Context openedContext;
	private static AccountFileStore fileStore;
	private static UcAccountStore ucAccountStore;
	private static GameAccountStore gameAccountStore;
	private static AccountHistoryStore historyStore;
	private static RexProjectStore rexProjectStore;

	private static synchronized void open() {
		if (fileStore == null || openedContext != GlobalVars.context) {
			if (fileStore != null) {
				fileStore.close();
			}
			openedContext = GlobalVars.context;
			fileStore = new AccountFileStore(openedContext);
			ucAccountStore = new UcAccountStore(fileStore);
			gameAccountStore = new GameAccountStore(fileStore);
			historyStore = new AccountHistoryStore(fileStore);
			rexProjectStore = new RexProjectStore(fileStore);
		}
	}

	public static synchronized AccountFileStore fileStore() {
		open();
		return fileStore;
	}

	public static synchronized UcAccountStore ucAccountStore() {
		open();
		return ucAccountStore;
	}

	public static synchronized GameAccountStore gameAccountStore() {
		open();
		return gameAccountStore;
	}

	public static synchronized AccountHistoryStore historyStore() {
		open();
		return historyStore;
	}

	public static synchronized RexProjectStore rexProjectStore() {
		open();
		return rexProjectStore;
	}
}
