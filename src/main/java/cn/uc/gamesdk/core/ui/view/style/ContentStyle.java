package cn.uc.gamesdk.core.ui.view.style;

import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;

/**
 * 插入内容区域（如退出框中间的广告位）的样式：只有位置和尺寸
 */
public class ContentStyle extends LayoutConfig {
}
