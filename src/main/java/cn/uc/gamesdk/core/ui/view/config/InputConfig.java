/*
 * Combines the title, input box and button styles of one input row with a shared typeface name.
 * update converts each nested style before the row's own layout fields.
 */
package cn.uc.gamesdk.core.ui.view.config;

import cn.uc.gamesdk.core.ui.view.style.ButtonStyle;
import cn.uc.gamesdk.core.ui.view.style.InputStyle;
import cn.uc.gamesdk.core.ui.view.style.TextStyle;

/**
 * 输入控件（InputWidget）的配置：左侧标题、输入框、右侧按钮，以及统一的字体
 */
public class InputConfig extends LayoutConfig {
	public TextStyle titleStyle = new TextStyle();
	public InputStyle inputStyle = new InputStyle();
	public ButtonStyle buttonStyle = new ButtonStyle();
	public String typeface;

	/**
	 * The typeface is only a name, so it is left untouched here.
	 */
	@Override
	public void update() {
		titleStyle.update();
		inputStyle.update();
		buttonStyle.update();
		super.update();
	}
}
