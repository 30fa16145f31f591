package cn.uc.gamesdk.core.log;

/**
 * 日志文件类别：每类日志写在各自目录（见 LogFiles），错误日志与统计日志由 UploadLogCtrl 上传
 */
public enum LogLevel {
	/**
	 * File categories, not logcat priorities; each lower-cased name is both the directory and the
	 * file prefix.
	 */
	ERROR, STAT, WARN, DEBUG
}
