/*
 * Extends the button style with a pressed text colour (white by default) and the position of the
 * link's icon (left by default).
 */
package cn.uc.gamesdk.core.ui.view.account.config;

import cn.uc.gamesdk.core.ui.view.style.ButtonStyle;
import cn.uc.gamesdk.core.ui.widget.config.Alignment;

/**
 * 链接文字（如“一键注册”、“返回登录”）的样式：按下时的文字颜色，以及文字旁图标的位置
 */
public class LinkStyle extends ButtonStyle {

	public String pressedTextColor = "#ffffff";

	/** 图标（icon）相对文字的位置 */
	public Alignment iconAlign = Alignment.LEFT;
}
