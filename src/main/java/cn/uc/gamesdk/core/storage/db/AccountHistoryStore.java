/*
 * Stores one login-history entry per phone number as rows of kind "history" through RecordTable.
 * Each entry's account becomes the key, its time the sort column, and its JSON the data column.
 * The public methods are thin wrappers over the inherited row operations.
 */
package cn.uc.gamesdk.core.storage.db;

import cn.uc.gamesdk.core.model.LoginHistory;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 手机号登录历史：每个手机号一条记录（最近一次登录得到的 ticket 和时间），最近登录的在前
 */
public class AccountHistoryStore extends RecordTable<LoginHistory> {

	public AccountHistoryStore(AccountFileStore file) {
		super(file, "history");
	}

	@Override
	protected String keyOf(LoginHistory record) {
		return record.getAccount();
	}

	@Override
	protected long timeOf(LoginHistory record) {
		return record.getTime();
	}

	@Override
	protected JSONObject toJson(LoginHistory record) {
		return record.toJson();
	}

	@Override
	protected LoginHistory fromJson(JSONObject json) {
		return LoginHistory.fromJson(json);
	}

	/**
	 * 保存登录记录，同一手机号的旧记录被替换
	 */
	public boolean saveRecord(LoginHistory record) {
		return saveRow(record);
	}

	public LoginHistory findByAccount(String account) {
		return findRow(account);
	}

	public ArrayList<LoginHistory> getRecords() {
		return listRows();
	}

	/**
	 * @return 是否删除了记录
	 */
	public boolean remove(String account) {
		return deleteRow(account) > 0;
	}

	public long getLastLoginTime() {
		// Returns 0 when there is no history yet.
		return latestTime();
	}
}
