package cn.uc.gamesdk.core.ui.view.style;

import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;

/**
 * 图标（logo）元素的样式：正常、默认和不可用时的图片
 */
public class LogoStyle extends LayoutConfig {
	/**
	 * Image names are not touched by update(); only the inherited layout fields are converted.
	 */
	public String normalImage;
	public String defaultImage;
	public String normalBackground;
	public String disabledBackground;
}
