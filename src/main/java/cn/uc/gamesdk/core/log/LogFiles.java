/*
 * Computes where log files live and which file is current. Logger appends to the current name, and
 * rolling over changes that name so earlier files stay complete.
 */
package cn.uc.gamesdk.core.log;

import java.io.File;
import java.util.Locale;

import cn.uc.gamesdk.core.util.StorageUtil;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 日志文件：各类日志在内置存储与 SD 卡上的目录（.../ucgamesdk/logs/<类别>），
 * 以及 Logger 正在写入的当前文件名。当前文件在 Logger.close() 后换新，旧文件才可上传。
 */
public class LogFiles {
	private static final String LOG_DIR = "ucgamesdk" + File.separator + "logs";

	// 当前文件的编号（打开时的时间）
	private static volatile long session = System.currentTimeMillis();

	/**
	 * 某类日志在某位置的目录；该位置不可用（无 Context、SD 卡未挂载）时返回 null
	 */
	public static String dirPath(LogLevel level, LogLocation location) {
		File base;
		if (location == LogLocation.SDCARD) {
			if (!StorageUtil.isSdCardAvailable()) {
				return null;
			}
			base = new File(StorageUtil.getSdCardPath());
		} else {
			if (GlobalVars.context == null) {
				return null;
			}
			base = GlobalVars.context.getFilesDir();
		}
		// Example: the error level on internal storage resolves to <files
		// dir>/ucgamesdk/logs/error.
		return base.getAbsolutePath() + File.separator + LOG_DIR + File.separator
				+ level.name().toLowerCase(Locale.US);
	}

	/**
	 * 某类日志正在写入的文件名（上传时跳过）
	 */
	public static String currentFileName(LogLevel level) {
		return level.name().toLowerCase(Locale.US) + "_" + session + ".log";
	}

	/**
	 * 结束当前文件，此后写入新文件
	 */
	static synchronized void rollOver() {
		// Guarantees a new name even when called twice within one millisecond; for example,
		// session 1000 at time 1000 becomes 1001.
		session = Math.max(session + 1, System.currentTimeMillis());
	}
}
