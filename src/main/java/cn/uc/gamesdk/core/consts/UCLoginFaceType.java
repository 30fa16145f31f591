/*
 * Login screen types; valueOf(int) maps 0, 1 and 2 by declaration order, and any other value,
 * negatives included, to DEFAULT.
 */
package cn.uc.gamesdk.core.consts;

/**
 * 登录界面类型：默认（由 SDK 配置决定）、标准版、简版登录控件
 */
public enum UCLoginFaceType {
	DEFAULT, USE_STANDARD, USE_WIDGET;

	/**
	 * 由整数值取登录界面类型，未知值取 DEFAULT
	 */
	public static UCLoginFaceType valueOf(int value) {
		UCLoginFaceType[] types = values();
		return value >= 0 && value < types.length ? types[value] : DEFAULT;
	}
}
