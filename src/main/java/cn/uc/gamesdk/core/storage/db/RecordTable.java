/*
 * Maps one kind of record onto the shared records table. Subclasses supply the key, time and JSON
 * of a record. Every query, insert, update, count and delete here adds the kind to its filter, so
 * kinds sharing the file never see each other's rows. Keys match case-insensitively because of the
 * column's NOCASE collation, and the primary key allows at most one row per kind and key.
 */
package cn.uc.gamesdk.core.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号数据库中一类记录的读写：按账号（忽略大小写）存取，按时间从新到旧列出
 */
public abstract class RecordTable<T> {

	private static final String TAG = "RecordTable";

	private static final String WHERE_KEY = "kind = ? AND key = ?";

	private final AccountFileStore file;

	private final String kind;

	protected RecordTable(AccountFileStore file, String kind) {
		this.file = file;
		this.kind = kind;
	}

	protected abstract String keyOf(T record);

	protected abstract long timeOf(T record);

	protected abstract JSONObject toJson(T record);

	protected abstract T fromJson(JSONObject json);

	private ContentValues values(T record) {
		ContentValues values = new ContentValues();
		values.put("kind", kind);
		values.put("key", keyOf(record));
		values.put("time", timeOf(record));
		// The whole record is kept as JSON text; only key and time are separate columns, used for
		// lookup and ordering.
		values.put("data", toJson(record).toString());
		return values;
	}

	protected boolean insertRow(T record) {
		// insert returns -1 on failure, for example when a row with the same kind and key already
		// exists.
		return file.getWritableDatabase().insert(AccountFileStore.TABLE, null, values(record)) != -1;
	}

	protected int updateRow(T record) {
		return file.getWritableDatabase().update(AccountFileStore.TABLE, values(record), WHERE_KEY,
				new String[] { kind, keyOf(record) });
	}

	/**
	 * 已有同一账号的记录则覆盖，否则新增
	 */
	protected boolean saveRow(T record) {
		// Tries the update first and inserts only when no row matched, so a new key costs two
		// statements.
		return updateRow(record) > 0 || insertRow(record);
	}

	protected T findRow(String key) {
		ArrayList<T> found = query(WHERE_KEY, new String[] { kind, key });
		// At most one row can match, so the first element is the only one. The result is null when
		// the row is absent or its JSON fails to parse.
		return found.isEmpty() ? null : found.get(0);
	}

	protected ArrayList<T> listRows() {
		return query("kind = ?", new String[] { kind });
	}

	protected int deleteRow(String key) {
		return file.getWritableDatabase().delete(AccountFileStore.TABLE, WHERE_KEY, new String[] { kind, key });
	}

	protected int countRows() {
		return (int) DatabaseUtils.queryNumEntries(file.getReadableDatabase(), AccountFileStore.TABLE, "kind = ?",
				new String[] { kind });
	}

	/**
	 * @return 最近一条记录的时间，没有记录时为 0
	 */
	protected long latestTime() {
		return DatabaseUtils.longForQuery(file.getReadableDatabase(),
				"SELECT IFNULL(MAX(time), 0) FROM " + AccountFileStore.TABLE + " WHERE kind = ?",
				new String[] { kind });
	}

	/**
	 * 清空这一类的全部记录
	 */
	public void deleteAll() {
		file.getWritableDatabase().delete(AccountFileStore.TABLE, "kind = ?", new String[] { kind });
	}

	private ArrayList<T> query(String where, String[] args) {
		ArrayList<T> records = new ArrayList<T>();
		SQLiteDatabase db = file.getReadableDatabase();
		Cursor cursor = db.query(AccountFileStore.TABLE, new String[] { "data" }, where, args, null, null,
				"time DESC");
		try {
			while (cursor.moveToNext()) {
				try {
					// A row with malformed JSON is logged and skipped, so the list can be shorter
					// than countRows.
					records.add(fromJson(new JSONObject(cursor.getString(0))));
				} catch (JSONException e) {
					Logger.warn(TAG, "query", "跳过无法解析的" + kind + "记录");
				}
			}
		} finally {
			cursor.close();
		}
		return records;
	}
}
