/*
 * Controls the soft keyboard through the InputMethodManager of GlobalVars.context, which must be
 * set before either method is called.
 */
package cn.uc.gamesdk.core.ui.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * 软键盘工具类
 */
public class KeyboardUtil {

	/**
	 * 在主线程切换软键盘的显示状态
	 */
	public static void showSoftInput() {
		// Posting to the main looper lets any thread call this; the toggle runs later and flips
		// whatever state the keyboard is in at that moment.
		new Handler(GlobalVars.context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) GlobalVars.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
	}

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) GlobalVars.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
