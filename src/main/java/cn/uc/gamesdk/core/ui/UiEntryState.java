/*
 * Holds one process-wide flag for an SDK web page being opened. All access goes through methods
 * synchronized on the class, and refresh hides the loading dialog only while no entry is in
 * progress.
 */
package cn.uc.gamesdk.core.ui;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * 进入SDK网页界面的状态: 页面路由(LoginGuard)开始打开界面时置为进入中, 以免重复打开或中途返回游戏;
 * 网页界面开始、完成加载或关闭时复位, 并收起进入时显示的加载框.
 */
public class UiEntryState {

	private static boolean entering = false;

	/**
	 * 开始进入界面
	 */
	public static synchronized void begin() {
		entering = true;
	}

	/**
	 * 是否正在进入界面
	 */
	public static synchronized boolean isEntering() {
		return entering;
	}

	/**
	 * 进入结束
	 */
	public static synchronized void reset() {
		entering = false;
	}

	/**
	 * 按当前状态刷新界面: 不在进入中时收起加载框
	 */
	public static synchronized void refresh() {
		if (!entering) {
			LoadingDialog.hide(GlobalVars.context);
		}
	}
}
