/*
 * Login screen type pushed by the server config; it stays DEFAULT until the config sets it.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.core.consts.UCLoginFaceType;

/**
 * 服务端配置的登录界面类型：system.config 的 loginUISwitchByUC
 */
public class LoginFaceConfig {
	public static UCLoginFaceType faceType = UCLoginFaceType.DEFAULT;
}
