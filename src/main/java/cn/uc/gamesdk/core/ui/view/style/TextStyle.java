package cn.uc.gamesdk.core.ui.view.style;

import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;

/**
 * 文字元素的样式：布局之外的文字、颜色和字号（dp）
 */
public class TextStyle extends LayoutConfig {
	public String text = "";
	public String textColor = "#000000";
	/**
	 * update() leaves textSize as set; only the inherited layout fields are converted.
	 */
	public int textSize;
}
