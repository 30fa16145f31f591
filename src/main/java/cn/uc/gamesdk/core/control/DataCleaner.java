/*
 * Resets the current user's identity, guest and random-password fields in GlobalVars to 0, empty
 * strings and false.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 退出登录或退出SDK时清除内存中当前用户的数据
 */
public class DataCleaner {
	private static final String TAG = "DataCleaner";

	public static void clean() {
		GlobalVars.ucid = 0;
		GlobalVars.ucAccount = "";
		GlobalVars.nickname = "";
		GlobalVars.gameName = "";
		GlobalVars.isGuest = false;
		GlobalVars.isRandomPassword = false;
		GlobalVars.randomPassword = "";
		Logger.debug(TAG, "clean", "已清除当前用户数据");
	}
}
