/*
 * Keeps one authentication record per device IMEI in the "auth" table of the shared account file
 * store. Each insert or update stamps the current time, so the record's age can be judged later.
 */
package cn.uc.gamesdk.core.data.store;

import cn.uc.gamesdk.core.model.AuthInfo;
import cn.uc.gamesdk.core.storage.db.RecordTable;
import cn.uc.gamesdk.core.store.AccountStores;

import org.json.JSONObject;

/**
 * 移动话费计费认证信息的缓存：按设备 IMEI 一条，存入时记下认证时间（用于判断缓存是否过期）
 */
public class AuthInfoStore extends RecordTable<AuthInfo> {

	public AuthInfoStore() {
		super(AccountStores.fileStore(), "auth");
	}

	@Override
	protected String keyOf(AuthInfo record) {
		return record.getImei();
	}

	@Override
	protected long timeOf(AuthInfo record) {
		return record.getAuthTime();
	}

	@Override
	protected JSONObject toJson(AuthInfo record) {
		return record.toJson();
	}

	@Override
	protected AuthInfo fromJson(JSONObject json) {
		return AuthInfo.fromJson(json);
	}

	/**
	 * @param imei 设备 IMEI
	 * @return 缓存的认证信息，没有时为 null
	 */
	public AuthInfo query(String imei) {
		return findRow(imei);
	}

	public void insert(AuthInfo info) {
		// The time is set on the passed object itself before writing, so the caller's instance
		// carries the new timestamp too.
		info.setAuthTime(System.currentTimeMillis());
		insertRow(info);
	}

	public void update(AuthInfo info) {
		info.setAuthTime(System.currentTimeMillis());
		updateRow(info);
	}
}
