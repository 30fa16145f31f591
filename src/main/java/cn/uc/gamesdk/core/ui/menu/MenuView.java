/*
 * Builds the floating-button menu panel. The constructor hands BasePanel a fresh MenuConfig along
 * with the item click listener, and buildMenu fills the inherited config through MenuBuilder. The
 * two background getters each load a nine-patch from a fixed asset path on every call, so the
 * caller picks one by the side of the screen the button sits on.
 */
package cn.uc.gamesdk.core.ui.menu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.uc.gamesdk.core.control.menu.MenuBuilder;
import cn.uc.gamesdk.core.model.config.menu.MenuConfig;
import cn.uc.gamesdk.core.ui.DrawableUtil;

/**
 * 悬浮按钮弹出的菜单：菜单项来自菜单配置，弹出在按钮左侧或右侧时用不同的背景
 */
public class MenuView extends BasePanel {
	private static final String LEFT_BACKGROUND = "conf/floatMenuLeft.9.png";
	private static final String RIGHT_BACKGROUND = "conf/floatMenuRight.9.png";

	public MenuView(Activity activity, View.OnClickListener itemClickListener) {
		super(activity, new MenuConfig(), itemClickListener);
	}

	@Override
	protected MenuConfig buildMenu() {
		// Returns what MenuBuilder produces from the inherited config, not a config built from
		// scratch.
		return new MenuBuilder().build(config);
	}

	/**
	 * 悬浮按钮在屏幕左侧时（菜单在按钮右边）的背景
	 */
	public Drawable getLeftBackground() {
		return DrawableUtil.getNinePatchDrawable(LEFT_BACKGROUND);
	}

	/**
	 * 悬浮按钮在屏幕右侧时（菜单在按钮左边）的背景
	 */
	public Drawable getRightBackground() {
		return DrawableUtil.getNinePatchDrawable(RIGHT_BACKGROUND);
	}
}
