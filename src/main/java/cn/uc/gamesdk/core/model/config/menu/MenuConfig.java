/*
 * Holds a menu's settings: an optional click listener fixed at construction, a width and
 * background path that can be changed, and two lists that callers fill in place. The no-argument
 * constructor leaves the listener null, so anything that calls getListener must handle null.
 */
package cn.uc.gamesdk.core.model.config.menu;

import android.view.ViewGroup;

import cn.uc.gamesdk.core.ui.menu.MenuListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单的配置：菜单项、宽度（WRAP_CONTENT 时按项数排列）、背景图，
 * 显示底栏的页面地址规则，以及菜单项被点击时的监听
 */
public class MenuConfig {
	private final MenuListener listener;
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private String backgroundPath = "";
	private final List<MenuItem> items = new ArrayList<MenuItem>();
	private final List<String> urlPatterns = new ArrayList<String>();

	public MenuConfig() {
		this(null);
	}

	public MenuConfig(MenuListener listener) {
		this.listener = listener;
	}

	public MenuListener getListener() {
		return listener;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getBackgroundPath() {
		return backgroundPath;
	}

	public void setBackgroundPath(String backgroundPath) {
		this.backgroundPath = backgroundPath;
	}

	/**
	 * Returns the live list, not a copy. Adding to it changes this config directly, and the same
	 * holds for getUrlPatterns.
	 */
	public List<MenuItem> getItems() {
		return items;
	}

	public List<String> getUrlPatterns() {
		return urlPatterns;
	}
}
