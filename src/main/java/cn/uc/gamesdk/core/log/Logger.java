/*
 * Buffers file lines per log type in memory and writes them on flush, while logcat output goes
 * straight through print. Error reports flush at once; stat lines flush when asked or once 50
 * lines wait. Timing works in pairs: an enter step stores the clock under a key, and the next cost
 * step removes it and yields the elapsed milliseconds. The buffer, the timing map and flush all
 * share the class lock.
 */
package cn.uc.gamesdk.core.log;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.login2.LogData;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * SDK 日志。debug/log/warn/error 按初始化时设定的级别输出到 logcat；
 * 错误报告与统计事件另写入日志文件（LogFiles 的 ERROR、STAT 目录，SD 卡不可写时用内置存储），
 * 由 UploadLogCtrl 读出上传。文件中每行以 ` 分隔：
 * 错误行：时间`tag`方法`级别`类别`信息`异常`版本`ucid
 * 统计行：时间`业务`环节`耗时`信息`来源`ucid，cost 环节的业务名前加 cost- 标记（上传时去掉）
 */
public class Logger {
	private static final String TAG = "Logger";

	private static final String STEP_ENTER = "enter";
	private static final String STEP_COST = "cost";
	private static final String COST_MARK = "cost-";
	// 缓存的日志行达到此数即写入文件
	private static final int MAX_PENDING = 50;
	/**
	 * Looked up by the message level's ordinal, so entry i is the logcat priority for UCLogLevel
	 * constant i.
	 */
	private static final int[] PRIORITIES = { Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR };
	// SD 卡优先，不可写时写内置存储
	private static final LogLocation[] WRITE_ORDER = { LogLocation.SDCARD, LogLocation.INTERNAL };

	private static UCLogLevel level = UCLogLevel.DEBUG;
	private static String logSource = "";
	// 各业务 enter 环节的时刻，cost 环节据此计算耗时
	private static final Map<String, Long> enterTimes = new HashMap<String, Long>();
	// 待写入文件的日志行
	private static final Map<LogLevel, List<String>> pending = new EnumMap<LogLevel, List<String>>(LogLevel.class);
	/**
	 * Only used inside the synchronized add, since a SimpleDateFormat instance must not be used by
	 * several threads unguarded.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * 设置日志来源（模块名），写入统计行
	 */
	public static void setLogSource(String source) {
		logSource = source;
	}

	/**
	 * 设置 logcat 输出级别，低于此级别的日志不输出
	 */
	public static void setLevel(UCLogLevel logLevel) {
		level = logLevel;
	}

	public static void debug(String tag, String from, String msg) {
		print(UCLogLevel.DEBUG, tag, from, msg, null);
	}

	public static void log(String tag, String from, String msg) {
		print(UCLogLevel.INFO, tag, from, msg, null);
	}

	public static void warn(String tag, String from, String msg) {
		print(UCLogLevel.WARN, tag, from, msg, null);
	}

	public static void warn(String tag, String from, String msg, Throwable e) {
		print(UCLogLevel.WARN, tag, from, msg, e);
	}

	public static void error(String tag, String from, String msg) {
		print(UCLogLevel.ERROR, tag, from, msg, null);
	}

	public static void error(String tag, String from, String msg, Throwable e) {
		print(UCLogLevel.ERROR, tag, from, msg, e);
	}

	/**
	 * 方法计时：step 为 enter 时记下时刻，为 cost 时输出距 enter 的耗时（调试级别）
	 */
	public static void trace(String tag, String from, String step, String msg) {
		// The timing key is tag plus "." plus method name, so calls from the same method pair up.
		// The elapsed part is empty for an enter step.
		print(UCLogLevel.DEBUG, tag, from, step + " " + elapsed(tag + "." + from, step) + " " + msg, null);
	}

	/**
	 * 错误报告：按 level（UCLogLevel 的值）输出到 logcat，并立即写入错误日志文件
	 * 
	 * @param category 错误类别，如 json、io、INNER
	 * @param version 模块版本
	 */
	public static void log(String tag, String from, String category, String msg, Throwable e, int level,
			String version) {
		print(UCLogLevel.fromValue(level), tag, from, "[" + category + "] " + msg, e);
		// The error line holds tag, method, level value, category, message, exception text,
		// version and ucid, and it is always written immediately.
		add(LogLevel.ERROR, true, tag, from, String.valueOf(level), category, msg,
				e == null ? "" : e.toString(), version, String.valueOf(GlobalVars.ucid));
	}

	/**
	 * 统计事件：写入统计日志，step 为 enter 时记下时刻，为 cost 时记录距 enter 的耗时
	 */
	public static void logEvent(String name, String step, String msg) {
		logEvent(name, step, msg, false);
	}

	/**
	 * 统计事件，immediate 为 true 时立即写入文件
	 */
	public static void logEvent(String name, String step, String msg, boolean immediate) {
		String cost = elapsed(name, step);
		// Example: an enter for "login", then a cost 320 ms later, writes a stat line named
		// "cost-login" with value 320. A cost without an enter keeps the plain name "login" with
		// an empty value.
		writeStat(cost.length() > 0 ? COST_MARK + name : name, step, cost, msg, immediate);
	}

	/**
	 * 写一条统计行，value 为耗时（毫秒）
	 */
	static void writeStat(String name, String step, String value, String msg, boolean immediate) {
		print(UCLogLevel.DEBUG, "stat", name, step + " " + value + " " + msg, null);
		add(LogLevel.STAT, immediate, name, step, value, msg, logSource, String.valueOf(GlobalVars.ucid));
	}

	/**
	 * 把缓存的日志行写入各自的当前文件
	 */
	public static synchronized void flush() {
		for (Map.Entry<LogLevel, List<String>> entry : pending.entrySet()) {
			if (!entry.getValue().isEmpty()) {
				write(entry.getKey(), entry.getValue());
				// The list is cleared after write returns, whether or not any location accepted
				// the lines.
				entry.getValue().clear();
			}
		}
	}

	/**
	 * 写完缓存并结束当前文件，已写的日志此后可由 UploadLogCtrl 上传
	 */
	public static synchronized void close() {
		flush();
		// Flushing first puts buffered lines into the file being ended rather than the next one.
		LogFiles.rollOver();
	}

	/**
	 * 上传日志内容（system.log.upload）
	 * 
	 * @param priority 日志类型：1 错误日志，2 统计日志
	 */
	public static SdkResponse uploadLog(String content, int priority) {
		LogData data = new LogData();
		data.setLogType(priority);
		data.setContent(content);
		data.setContentType(1);
		return HttpWorker2.post("system.log.upload", data, AppConfig.moduleVersion);
	}

	private static void print(UCLogLevel msgLevel, String tag, String from, String msg, Throwable e) {
		// Messages whose level ordinal is below the set level are skipped here; file logging in
		// add ignores this level.
		if (msgLevel.ordinal() < level.ordinal()) {
			return;
		}
		String text = from + ": " + msg;
		if (e != null) {
			text += "\n" + Log.getStackTraceString(e);
		}
		Log.println(PRIORITIES[msgLevel.ordinal()], tag, text);
	}

	// step 为 enter 时记下 key 的时刻并返回 ""；为 cost 时返回距 enter 的毫秒数，未 enter 过返回 ""
	private static synchronized String elapsed(String key, String step) {
		if (STEP_ENTER.equals(step)) {
			enterTimes.put(key, SystemClock.elapsedRealtime());
		} else if (STEP_COST.equals(step)) {
			// remove makes each enter usable for one cost; a second cost without a new enter
			// returns "".
			Long enterTime = enterTimes.remove(key);
			if (enterTime != null) {
				return String.valueOf(SystemClock.elapsedRealtime() - enterTime);
			}
		}
		return "";
	}

	// 以时间开头拼成一行（字段中的 ` 与换行换成空格）加入缓存
	private static synchronized void add(LogLevel type, boolean immediate, String... fields) {
		StringBuilder line = new StringBuilder(TIME_FORMAT.format(new Date()));
		for (String field : fields) {
			// Replacing backticks and line breaks keeps each entry on one line with the expected
			// field count.
			line.append('`').append(field == null ? "" : field.replaceAll("[`\r\n]", " "));
		}
		List<String> lines = pending.get(type);
		if (lines == null) {
			lines = new ArrayList<String>();
			pending.put(type, lines);
		}
		lines.add(line.toString());
		// Example: the 50th pending stat line flushes every type, not only stat; flush takes the
		// class lock this thread already holds.
		if (immediate || lines.size() >= MAX_PENDING) {
			flush();
		}
	}

	private static void write(LogLevel type, List<String> lines) {
		// Tries the SD card first and stops at the first successful write. An unavailable location
		// is skipped, and a failed write falls through to internal storage.
		for (LogLocation location : WRITE_ORDER) {
			String dirPath = LogFiles.dirPath(type, location);
			if (dirPath == null) {
				continue;
			}
			File dir = new File(dirPath);
			dir.mkdirs();
			// Opens in append mode, so each flush adds to the current file until rollOver changes
			// its name.
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(
					new File(dir, LogFiles.currentFileName(type)), true), "UTF-8")) {
				for (String line : lines) {
					writer.write(line);
					writer.write("\n");
				}
				return;
			} catch (IOException e) {
				Log.w(TAG, "write " + type + " log to " + dirPath + " failed: " + e);
			}
		}
	}
}
