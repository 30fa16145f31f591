/*
 * Keeps game account login records in the "game" table of the given account file store, keyed by
 * account name. Each record's time is its last login time, and the public methods only forward to
 * the RecordTable row operations.
 */
package cn.uc.gamesdk.core.data.store;

import cn.uc.gamesdk.core.model.GameAccount;
import cn.uc.gamesdk.core.storage.db.AccountFileStore;
import cn.uc.gamesdk.core.storage.db.RecordTable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 游戏老账号登录历史：每个游戏账号一条记录，最近登录的在前
 */
public class GameAccountStore extends RecordTable<GameAccount> {

	public GameAccountStore(AccountFileStore file) {
		super(file, "game");
	}

	@Override
	protected String keyOf(GameAccount record) {
		return record.getAccount();
	}

	@Override
	protected long timeOf(GameAccount record) {
		return record.getLastLoginTime();
	}

	@Override
	protected JSONObject toJson(GameAccount record) {
		return record.toJson();
	}

	@Override
	protected GameAccount fromJson(JSONObject json) {
		return GameAccount.fromJson(json);
	}

	public void insertRecord(GameAccount record) {
		insertRow(record);
	}

	public void updateRecord(GameAccount record) {
		updateRow(record);
	}

	public GameAccount findByAccount(String account) {
		return findRow(account);
	}

	public ArrayList<GameAccount> getRecords() {
		return listRows();
	}

	/**
	 * @return 删除的记录数
	 */
	public int delete(GameAccount record) {
		// Only the account name is passed as the key; the record's other fields play no part in
		// the deletion.
		return deleteRow(record.getAccount());
	}
}
