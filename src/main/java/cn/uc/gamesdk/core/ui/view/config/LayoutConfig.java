/*
 * Base of every style and config class: public dp fields that update rewrites in place as pixels.
 * Subclasses convert their own nested blocks and then call this method.
 */
package cn.uc.gamesdk.core.ui.view.config;

import cn.uc.gamesdk.core.util.ScreenUtil;

/**
 * 界面元素的布局配置：位置、尺寸、边距以dp填写，update()后换算为像素；
 * 负的尺寸（MATCH_PARENT、WRAP_CONTENT）保持原值。另有可见性、背景色和背景图。
 */
public class LayoutConfig {
	public int x;
	public int y;
	public int width;
	public int height;
	public int margin;
	public int leftMargin;
	public int topMargin;
	public int rightMargin;
	public int bottomMargin;
	public boolean visible = true;
	public String backgroundColor;
	public String backgroundImage;

	/**
	 * 把以dp填写的位置、尺寸和边距换算为像素，填好配置后调用一次
	 */
	public void update() {
		x = toPx(x);
		y = toPx(y);
		width = toPx(width);
		height = toPx(height);
		margin = toPx(margin);
		leftMargin = toPx(leftMargin);
		topMargin = toPx(topMargin);
		rightMargin = toPx(rightMargin);
		bottomMargin = toPx(bottomMargin);
	}

	/**
	 * Zero stays zero and negative layout constants stay as they are. For example, -1
	 * (MATCH_PARENT) is returned unchanged, while 10 becomes dipToPx(10).
	 */
	protected static int toPx(int dp) {
		return dp > 0 ? ScreenUtil.dipToPx(dp) : dp;
	}
}
