/*
 * Opens the SDK's private shared preferences file, and reads or writes int values in it.
 */
package cn.uc.gamesdk.core.channel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 首选项文件的读写
 */
public class PrefsUtil {
	/**
	 * SDK 首选项文件名
	 */
	private static final String PREFS_NAME = "ucgamesdk";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		// commit() writes to disk synchronously before it returns, so the value survives an
		// immediate process exit, but the calling thread waits for the write.
		prefs(context).edit().putInt(key, value).commit();
	}
}
