/*
 * Keeps menu badge counts in a synchronized in-memory map keyed by string; values are only 0 or 1,
 * and nothing is persisted.
 */
package cn.uc.gamesdk.core.control;

import java.util.HashMap;
import java.util.Map;

/**
 * 菜单提示状态：登录流程结束后菜单有新内容（悬浮按钮气泡显示1），打开或关闭菜单、关闭SDK界面后清除。
 * 菜单项的气泡数按 "菜单键.气泡键" 保存
 */
public class SettingsStore {
	private static final Map<String, Integer> counts = new HashMap<String, Integer>();

	/**
	 * 设置键的提示状态
	 */
	public static synchronized void setState(String key, boolean on) {
		counts.put(key, on ? 1 : 0);
	}

	/**
	 * 键的提示数
	 */
	public static synchronized int getCount(String key) {
		Integer count = counts.get(key);
		// Unknown keys count as 0.
		return count == null ? 0 : count;
	}

	/**
	 * 菜单中某项的提示数
	 */
	public static int getInt(String key, String itemKey) {
		// Builds the key as key + "." + itemKey; for example, a and b give a.b.
		return getCount(key + "." + itemKey);
	}
}
