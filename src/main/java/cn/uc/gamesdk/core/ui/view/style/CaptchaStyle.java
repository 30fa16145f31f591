package cn.uc.gamesdk.core.ui.view.style;

import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;

/**
 * 验证码区域的样式：验证码图片（及其提示文字）和刷新按钮
 */
public class CaptchaStyle extends LayoutConfig {
	public TextStyle imageStyle = new TextStyle();
	public ButtonStyle refreshStyle = new ButtonStyle();
	public String normalBackground;
	public String activeBackground;

	/**
	 * Also converts the image and refresh styles, so call update only on the outer style.
	 */
	@Override
	public void update() {
		imageStyle.update();
		refreshStyle.update();
		super.update();
	}
}
