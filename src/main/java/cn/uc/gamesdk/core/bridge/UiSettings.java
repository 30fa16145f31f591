/*
 * Process-wide screen orientation and login screen type chosen by the game at init, defaulting to
 * portrait and DEFAULT.
 */
package cn.uc.gamesdk.core.bridge;

import cn.uc.gamesdk.core.consts.UCLoginFaceType;
import cn.uc.gamesdk.core.consts.UCOrientation;

/**
 * 游戏初始化时指定的界面设置：屏幕方向（orientation），游戏选择的登录界面类型（loginUISwitchByCp）
 */
public class UiSettings {
	public static UCOrientation orientation = UCOrientation.PORTRAIT;
	public static UCLoginFaceType loginFaceType = UCLoginFaceType.DEFAULT;
}
