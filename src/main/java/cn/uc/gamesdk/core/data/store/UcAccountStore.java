/*
 * Keeps account login records in the "uc" table, keyed by account name, with the last login time
 * as the record time. saveRecord adds a password-keeping rule on top of the plain row operations
 * it forwards.
 */
package cn.uc.gamesdk.core.data.store;

import cn.uc.gamesdk.core.model.UcAccount;
import cn.uc.gamesdk.core.storage.db.AccountFileStore;
import cn.uc.gamesdk.core.storage.db.RecordTable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * UC 账号登录历史（ucidHistory）：每个账号一条记录，账号比较忽略大小写，最近登录的在前
 */
public class UcAccountStore extends RecordTable<UcAccount> {

	/**
	 * 记住密码但本次没有新密码可存时写入的密码：表示沿用记录里已保存的密码
	 */
	private static final String KEEP_PASSWORD = "noPwd";

	public UcAccountStore(AccountFileStore file) {
		super(file, "uc");
	}

	@Override
	protected String keyOf(UcAccount record) {
		return record.getAccount();
	}

	@Override
	protected long timeOf(UcAccount record) {
		return record.getLastLoginTime();
	}

	@Override
	protected JSONObject toJson(UcAccount record) {
		return record.toJson();
	}

	@Override
	protected UcAccount fromJson(JSONObject json) {
		return UcAccount.fromJson(json);
	}

	/**
	 * 保存账号记录，替换同一账号的旧记录；密码为 "noPwd" 时保留旧记录的密码
	 */
	public void saveRecord(UcAccount record) {
		// Example: saving a record whose password is "noPwd" copies the stored record's password
		// into it, or an empty string when the account has no stored record. The sentinel itself
		// is therefore never written.
		if (KEEP_PASSWORD.equals(record.getPassword())) {
			UcAccount old = findByAccount(record.getAccount());
			record.setPassword(old == null ? "" : old.getPassword());
		}
		saveRow(record);
	}

	public void insertRecord(UcAccount record) {
		insertRow(record);
	}

	public void updateRecord(UcAccount record) {
		updateRow(record);
	}

	public UcAccount findByAccount(String account) {
		return findRow(account);
	}

	public ArrayList<UcAccount> getRecords() {
		return listRows();
	}

	/**
	 * @return 删除的记录数
	 */
	public int delete(UcAccount record) {
		return deleteRow(record.getAccount());
	}

	public int getCount() {
		return countRows();
	}

	public long getLastLoginTime() {
		// Delegates to latestTime, which the table derives from timeOf, that is, from the records'
		// last login times.
		return latestTime();
	}
}
