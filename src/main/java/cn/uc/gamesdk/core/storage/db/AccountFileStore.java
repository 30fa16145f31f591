/*
 * Opens the SQLite file that holds every account-related record in one records table, keyed by
 * kind plus a case-insensitive key. commit lets callers flush the write-ahead log into the main
 * file. Upgrading the schema version drops and recreates the table, so all stored records are lost
 * on upgrade.
 */
package cn.uc.gamesdk.core.storage.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.core.log.Logger;

/**
 * 账号数据库文件：UC 账号、游戏账号、手机号登录历史和计费认证缓存都存在这一个 SQLite 文件的 records 表里，
 * 每行一条记录（类别、键、时间、JSON 内容），键即账号，比较时忽略大小写
 */
public class AccountFileStore extends SQLiteOpenHelper {

	private static final String TAG = "AccountFileStore";

	private static final String DB_NAME = "ucgamesdk_account.db";

	static final String TABLE = "records";

	public AccountFileStore(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (kind TEXT NOT NULL, key TEXT NOT NULL COLLATE NOCASE, "
				+ "time INTEGER NOT NULL, data TEXT NOT NULL, PRIMARY KEY (kind, key))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 把预写日志中已写入的改动并入数据库文件本身
	 * 
	 * @return 是否全部并入
	 */
	public boolean commit() {
		Cursor cursor = getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
		try {
			// The checkpoint row's first column is 0 unless the checkpoint was blocked. An empty
			// result also counts as not done.
			boolean done = cursor.moveToFirst() && cursor.getInt(0) == 0;
			if (!done) {
				Logger.warn(TAG, "commit", "数据库忙，账号记录未能全部写入文件");
			}
			return done;
		} finally {
			cursor.close();
		}
	}
}
