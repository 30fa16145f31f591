/*
 * Serves SQL requests from page scripts. execute reads the JSON arguments and either opens a
 * database file or runs a statement. Results and SQLite errors go back as JavaScript through
 * sendJavascript, calling the storage module's completeQuery or fail with the caller's tx_id.
 * openDatabase must run before executeSql, because the database field stays null until then.
 * Statements that start with a DDL keyword go to execSQL and return an empty result; others go to
 * rawQuery, and processResults turns their rows into a JSON array.
 */
package cn.uc.gamesdk.bridge.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.log.Logger;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在系统默认的数据库路径提供数据库访问服务
 * 
 */
public class Storage extends Service {
	private static final String TAG = "Storage";
	/**
	 * These keywords are matched as prefixes of the lowercased query in isDDL.
	 */
	private static final String DROP_KEYWORD = "drop";
	private static final String CREATE_KEYWORD = "create";
	private static final String ALTER_KEYWORD = "alter";
	private static final String TRUNCATE_KEYWORD = "truncate";

	/**
	 * Null until openDatabase runs, and null again after onDestroy.
	 */
	SQLiteDatabase database = null;
	/**
	 * Set once from the first database opened, then reused for every later database.
	 */
	String databasePath = null;
	String databaseFilePath = null;

	
	private boolean isDDL(String query){
		// Only the start of the query is checked, so a statement with leading spaces, e.g. "
		// create table t(a)", takes the rawQuery path.
		String lQuery = query.toLowerCase();
		if(lQuery.startsWith(DROP_KEYWORD) || lQuery.startsWith(CREATE_KEYWORD)
				 || lQuery.startsWith(ALTER_KEYWORD) || lQuery.startsWith(TRUNCATE_KEYWORD)){
			return true;
		}
		return false;
	}
	
	
	@Override
	public ServiceResult execute(String action, JSONObject args, String callbackId) {
		ServiceResult result = null;
		ServiceResult.Status status = ServiceResult.Status.OK;

		try {
			if (action.equals("openDatabase")) {
				String database = args.getString("name");
				String dbversion = args.getString("version");
				String dbdisplayname = args.getString("displayName");
				long dbsize = args.getLong("size");

				this.openDatabase(database, dbversion, dbdisplayname, dbsize);
			} else if (action.equals("executeSql")) {
				String query = args.getString("query");
				String[] params = null;
				// isNull is true both for a missing key and for a JSON null, so in either case the
				// query runs with no bound arguments.
				if (args.isNull("params")) {
					params = new String[0];
				} else {
					JSONArray jsonparams = args.getJSONArray("params");
					int paramsLen = jsonparams.length();
					params = new String[paramsLen];
					for (int i = 0; i < paramsLen; i++) {
						// getString turns numbers into text, e.g. 5 becomes "5", so every argument
						// is bound as a string.
						params[i] = jsonparams.getString(i);
					}
				}
				// tx_id is required; if it is missing, a JSONException is thrown before the query
				// runs.
				String tx_id = args.getString("tx_id");
				this.executeSql(query, params, tx_id);
			}
			// Any other action name also gets OK with an empty message. The outcome of a query
			// reaches the page through the JavaScript callbacks, not through this result.
			result = new ServiceResult(status, "");
		} catch (JSONException e) {
			// A missing or mistyped argument ends here, before any database is opened or queried.
			result = new ServiceResult(ServiceResult.Status.JSON_EXCEPTION);
		}
		return result;
	}

	public void executeSql(String query, String[] params, String tx_id) {
		Logger.debug(TAG, "executeSql", "query=" + query + ",params=" + Arrays.toString(params) + ", tx_id=" + tx_id);

		try {
			if(isDDL(query)){
				this.database.execSQL(query);
				// DDL returns no rows, so the page gets completeQuery with an empty string instead
				// of an array.
				String js = "bridge.require('bridge/plugin/android/storage').completeQuery('" + tx_id + "', '');";
				this.sendJavascript(js);
			}
			else{
				Cursor myCursor = this.database.rawQuery(query, params);
				try {
					this.processResults(myCursor, tx_id);
				} finally {
					// The cursor is closed even if building the result throws.
					myCursor.close();
				}
			}
		} catch (SQLiteException ex) {
			Logger.log(TAG, "executeSql", "INNER", ex.getMessage(), ex, 2, AppConfig.moduleVersion);
			// The error message is quoted as a JS string literal so quotes in it cannot break the script
			String js = "bridge.require('bridge/plugin/android/storage').fail(" + JSONObject.quote(ex.getMessage()) + ",'" + tx_id + "');";
			this.sendJavascript(js);
		}
	}

	@Override
	public boolean isSynch(String action) {
		// Every action, including unknown ones, is reported as synchronous.
		return true;
	}

	/**
	 * Clean up and close database.
	 */
	@Override
	public void onDestroy() {
		if (this.database != null) {
			this.database.close();
			this.database = null;
		}
	}

	/**
	 * Open database.
	 * 
	 * @param db
	 * @param version
	 * @param display_name
	 * @param size
	 */
	public void openDatabase(String db, String version, String display_name, long size) {
		// If database is open, then close it
		if (this.database != null) {
			// Closing first means a second openDatabase call replaces the earlier connection.
			this.database.close();
		}

		// If no database path, take it from the context's database folder
		if (this.databasePath == null) {
            File dbFile = this.ctx.getContext().getDatabasePath(db);
            if (!dbFile.getParentFile().exists()) {
                // mkdir creates only one directory level.
                dbFile.getParentFile().mkdir();
            }
            // Only the directory is kept here; the database name is added back below with a .db
            // suffix.
            this.databasePath = dbFile.getParent();
		}

		// For example, db "game" with databasePath D gives D/game.db.
		this.databaseFilePath = this.databasePath + File.separator + db + ".db";
		// Opens the file, or creates it if it doesn't exist.
		this.database = SQLiteDatabase.openOrCreateDatabase(this.databaseFilePath, null);
	}

	/**
	 * Process query results.
	 * 
	 * @param cur
	 * @param tx_id
	 */
	public void processResults(Cursor cur, String tx_id) {

		// When there are no rows, or the statement has no result set, the page receives an empty
		// array.
		String result = "[]";
		// If query result has rows

		if (cur.moveToFirst()) {
			JSONArray fullresult = new JSONArray();
			String key = "";
			String value = "";
			int colCount = cur.getColumnCount();

			// Build up JSON result object for each row
			do {
				JSONObject row = new JSONObject();

				try {
					for (int i = 0; i < colCount; ++i) {
						key = cur.getColumnName(i);
						// Each column is read as text. A SQL NULL comes back as null, and putting
						// null removes the key, so that column is left out of the row.
						value = cur.getString(i);
						row.put(key, value);
					}

					fullresult.put(row);

				} catch (JSONException e) {
					// A row that fails to build is dropped, and the loop moves on to the next row.
					e.printStackTrace();
				}

			} while (cur.moveToNext());

			// For example, columns id and name over two rows give
			// [{"id":"1","name":"a"},{"id":"2","name":"b"}].
			result = fullresult.toString();
		}
		Logger.debug(TAG, "processResults", " tx_id = " + tx_id + ", result = " + result);
		// The JSON text is inserted as a literal argument, so the page receives an array, not a
		// string.
		String js = "bridge.require('bridge/plugin/android/storage').completeQuery('" + tx_id + "', " + result + ");";
		
        this.sendJavascript(js);
	}

}
