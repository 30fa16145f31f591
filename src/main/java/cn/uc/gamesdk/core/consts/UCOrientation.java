package cn.uc.gamesdk.core.consts;

/**
 * 游戏屏幕方向，由初始化参数 orientation 指定：0 竖屏，1 横屏
 */
public enum UCOrientation {
	PORTRAIT, LANDSCAPE;

	/**
	 * 由整数值取屏幕方向，未知值按竖屏
	 */
	public static UCOrientation valueOf(int value) {
		// Only 1 gives LANDSCAPE. 0, negatives and 2 all give PORTRAIT.
		return value == LANDSCAPE.ordinal() ? LANDSCAPE : PORTRAIT;
	}
}
