package cn.uc.gamesdk.core.ui.view.window;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 生成把SDK界面加到游戏窗口之上所用的窗口参数：应用内窗口、半透明、
 * 左上对齐、可获得焦点（页面中可输入），软键盘弹出时调整大小
 */
public class WindowParamsFactory {

	public static WindowManager.LayoutParams create() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_APPLICATION);
		// Translucent, so transparent parts of the SDK page show the game underneath.
		params.format = PixelFormat.TRANSLUCENT;
		// With LEFT|TOP, x and y are offsets from the top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// The window shrinks when the soft keyboard opens, so inputs stay visible.
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		return params;
	}
}
