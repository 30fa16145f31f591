package cn.uc.gamesdk.core.consts;

/**
 * SDK 界面风格：标准版、简版
 */
public enum UCUIStyle {
	/**
	 * Declaration order fixes each style's ordinal.
	 */
	STANDARD, SIMPLE
}
