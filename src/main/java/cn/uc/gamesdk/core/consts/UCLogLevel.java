package cn.uc.gamesdk.core.consts;

/**
 * SDK 日志级别，由游戏在初始化参数 logLevel 中以整数指定；低于所设级别的日志不输出
 */
public enum UCLogLevel {
	DEBUG, INFO, WARN, ERROR;

	/**
	 * 由整数值取日志级别，小于 0 取 DEBUG，超出取 ERROR
	 */
	public static UCLogLevel fromValue(int value) {
		UCLogLevel[] levels = values();
		// Clamped by ordinal: -3 gives DEBUG, 2 gives WARN, 9 gives ERROR.
		return levels[Math.max(0, Math.min(value, levels.length - 1))];
	}
}
