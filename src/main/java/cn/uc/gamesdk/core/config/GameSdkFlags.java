package cn.uc.gamesdk.core.config;

import android.app.Activity;

import cn.uc.gamesdk.core.floater.FloaterManager;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 运行时标记：悬浮按钮是否禁用，以及各 Activity 上的悬浮按钮
 */
public class GameSdkFlags {
	/**
	 * 悬浮按钮禁用（服务端配置隐藏，或用户在菜单中选择隐藏），本次启动内有效
	 */
	public static boolean floaterDisabled = false;
	/**
	 * 各 Activity 上显示的悬浮按钮
	 */
	public static Map<Activity, FloaterManager> floaters = new HashMap<Activity, FloaterManager>();
}
