/*
 * Adds the dialog window's own size and background to the common layout fields. The constructor
 * stores all sizes as dp, and update converts the window size before the inherited fields.
 */
package cn.uc.gamesdk.core.ui.view.account.config;

import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;

/**
 * 登录控件页面的配置基类：整个界面（对话框窗口）的尺寸和背景，
 * 以及居中的登录框的尺寸（width、height）和背景图（backgroundImage）
 */
public class WidgetLayoutConfig extends LayoutConfig {

	/** 界面宽度 */
	public int layoutWidth;

	/** 界面高度 */
	public int layoutHeight;

	/** 界面背景图，空时透明 */
	public String layoutBackground;

	public WidgetLayoutConfig(int layoutWidth, int layoutHeight, int width, int height,
			String layoutBackground, String backgroundImage) {
		this.layoutWidth = layoutWidth;
		this.layoutHeight = layoutHeight;
		this.width = width;
		this.height = height;
		this.layoutBackground = layoutBackground;
		this.backgroundImage = backgroundImage;
	}

	@Override
	public void update() {
		// Zero and negative values such as MATCH_PARENT pass through toPx unchanged, so
		// BaseLoginCtrl can hand them straight to Window.setLayout.
		layoutWidth = toPx(layoutWidth);
		layoutHeight = toPx(layoutHeight);
		super.update();
	}
}
