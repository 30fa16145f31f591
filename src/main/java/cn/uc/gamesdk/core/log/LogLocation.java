package cn.uc.gamesdk.core.log;

/**
 * 日志文件所在位置：应用内置存储或 SD 卡
 */
public enum LogLocation {
	/**
	 * Logger tries SDCARD first, then INTERNAL.
	 */
	INTERNAL, SDCARD
}
