/*
 * A sliding-window rate limiter keyed per API, using elapsed realtime so wall-clock changes do not
 * affect it.
 */
package cn.uc.gamesdk.core.control;

import android.os.SystemClock;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 游戏接口调用的流控：每个接口在 GlobalVars.apiLimitPeriod 秒内最多调用 GlobalVars.apiLimitCount 次，
 * 超出的调用被拒绝（两个值由 system.config 下发）
 */
public class ControlGuard {
	private static final String TAG = "ControlGuard";

	/** 接口 -> 时间段内各次调用的时间（毫秒） */
	private static final Map<String, LinkedList<Long>> calls = new HashMap<String, LinkedList<Long>>();

	/**
	 * 记录一次接口调用
	 *
	 * @param from 接口名
	 * @param type 接口下的调用类别，可为空
	 * @return 未超出流控时为true；超出时为false，调用应被忽略
	 */
	public static synchronized boolean check(String from, String type) {
		// An empty type keys by name alone; otherwise the key is name/type, so each type gets its
		// own quota.
		String api = type.length() == 0 ? from : from + "/" + type;
		long now = SystemClock.elapsedRealtime();
		long since = now - GlobalVars.apiLimitPeriod * 1000L;

		LinkedList<Long> times = calls.get(api);
		if (times == null) {
			times = new LinkedList<Long>();
			calls.put(api, times);
		}
		// A call exactly apiLimitPeriod old counts as expired. For example, with a period of 10 s
		// and a count of 3, calls at 0, 2 and 4 s block a call at 5 s; at 10 s the first call
		// expires and the new call passes.
		while (!times.isEmpty() && times.getFirst() <= since) {
			times.removeFirst();
		}
		if (times.size() >= GlobalVars.apiLimitCount) {
			Logger.warn(TAG, from, api + " 调用过于频繁：" + GlobalVars.apiLimitPeriod + "秒内超过"
					+ GlobalVars.apiLimitCount + "次，本次调用被忽略");
			return false;
		}
		// Rejected calls are not recorded, so they do not extend a block.
		times.addLast(now);
		return true;
	}
}
