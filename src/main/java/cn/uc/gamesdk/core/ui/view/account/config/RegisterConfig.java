/*
 * Collects the style blocks of a two-input form on top of the widget layout base. update converts
 * every nested block from dp to pixels first, then calls the base, which converts the window size
 * and the box's own fields. A second call would scale already converted values again.
 */
package cn.uc.gamesdk.core.ui.view.account.config;

import cn.uc.gamesdk.core.ui.view.config.InputConfig;
import cn.uc.gamesdk.core.ui.view.style.ButtonStyle;
import cn.uc.gamesdk.core.ui.view.style.LogoStyle;
import cn.uc.gamesdk.core.ui.view.style.TextStyle;

/**
 * 两个输入框的表单界面的配置：注册界面（RegisterLayout）和修改密码界面（UpdatePasswordLayout）共用
 */
public class RegisterConfig extends WidgetLayoutConfig {

	public LogoStyle logo = new LogoStyle();
	public TextStyle title = new TextStyle();
	public InputConfig firstInput = new InputConfig();
	public InputConfig secondInput = new InputConfig();
	public TextStyle tip = new TextStyle();
	public ButtonStyle confirmButton = new ButtonStyle();
	/** 右下角的返回登录链接 */
	public LinkStyle backButton = new LinkStyle();
	/** 左下角的服务条款链接 */
	public LinkStyle agreement = new LinkStyle();

	public RegisterConfig(int layoutWidth, int layoutHeight, int width, int height,
			String layoutBackground, String backgroundImage) {
		super(layoutWidth, layoutHeight, width, height, layoutBackground, backgroundImage);
	}

	/**
	 * Any style field added to this class must also be updated here, or its dp values reach the
	 * views unconverted.
	 */
	@Override
	public void update() {
		logo.update();
		title.update();
		firstInput.update();
		secondInput.update();
		tip.update();
		confirmButton.update();
		backButton.update();
		agreement.update();
		super.update();
	}
}
