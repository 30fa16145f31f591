/*
 * Keeps one static reference to the current overlay view, set under the class lock; passing null
 * clears it.
 */
package cn.uc.gamesdk.core.overlay.view;

import android.view.View;

/**
 * 记录当前显示在独立窗口中的浮层视图（如 tips），浮层关闭时置空
 */
public class ViewHelper {
	private static View currentView;

	public static synchronized void setCurrentView(View view) {
		currentView = view;
	}
}
