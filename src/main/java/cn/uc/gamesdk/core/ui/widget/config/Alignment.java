/*
 * Position of an icon relative to its text; LinkStyle defaults to LEFT.
 */
package cn.uc.gamesdk.core.ui.widget.config;

/**
 * 登录界面元素上附带图标的位置（INVISIBLE 表示不显示图标）
 */
public enum Alignment {
	LEFT, TOP, RIGHT, BOTTOM, INVISIBLE
}
