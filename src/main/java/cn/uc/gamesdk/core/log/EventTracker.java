/*
 * Measures events against one start moment on the elapsedRealtime clock; calling start again
 * resets that moment.
 */
package cn.uc.gamesdk.core.log;

import android.os.SystemClock;

/**
 * 事件跟踪：初始化时开启，此后每个事件连同距开启的毫秒数写入统计日志；开启前的事件不记录
 */
public class EventTracker {
	private static long startTime = -1;

	/**
	 * 开启事件跟踪
	 */
	public static void start() {
		startTime = SystemClock.elapsedRealtime();
	}

	public static void track(String event) {
		track(event, false);
	}

	/**
	 * 记录事件，immediate 为 true 时立即写入文件
	 */
	public static void track(String event, boolean immediate) {
		if (startTime < 0) {
			return;
		}
		// The elapsed milliseconds go into the stat line's value field, with an empty step and
		// message.
		Logger.writeStat(event, "", String.valueOf(SystemClock.elapsedRealtime() - startTime), "", immediate);
	}
}
