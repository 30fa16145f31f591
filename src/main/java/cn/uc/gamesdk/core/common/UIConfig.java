/*
 * Process-wide SDK UI style, standard by default, used to tell pages which layout to use.
 */
package cn.uc.gamesdk.core.common;

import cn.uc.gamesdk.core.consts.UCUIStyle;

/**
 * 界面配置：SDK 界面风格，告知页面使用标准版或简版
 */
public class UIConfig {
	public static UCUIStyle style = UCUIStyle.STANDARD;
}
