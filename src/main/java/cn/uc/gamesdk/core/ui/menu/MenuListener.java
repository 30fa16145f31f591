/*
 * Callback that a menu owner implements to learn that an item's action has already run.
 */
package cn.uc.gamesdk.core.ui.menu;

/**
 * 菜单项被点击（已执行其动作）后的通知
 */
public interface MenuListener {
	void onMenuAction();
}
