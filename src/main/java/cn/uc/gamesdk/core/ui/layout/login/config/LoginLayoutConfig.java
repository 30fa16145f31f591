/*
 * Holds the public style objects for each part of the phone-login page, each created by its
 * default constructor, and passes layout sizes and backgrounds through to WidgetLayoutConfig.
 * update forwards to every style's own update before the base class's. A new style field needs its
 * own line there, or its update is never called.
 */
package cn.uc.gamesdk.core.ui.layout.login.config;

import cn.uc.gamesdk.core.ui.view.account.config.LinkStyle;
import cn.uc.gamesdk.core.ui.view.account.config.WidgetLayoutConfig;
import cn.uc.gamesdk.core.ui.view.config.InputConfig;
import cn.uc.gamesdk.core.ui.view.config.ItemConfig;
import cn.uc.gamesdk.core.ui.view.style.ButtonStyle;
import cn.uc.gamesdk.core.ui.view.style.LogoStyle;
import cn.uc.gamesdk.core.ui.view.style.TextStyle;

/**
 * 手机号登录各页面（LoginInputPage：输入手机号、输入短信验证码、选择历史手机号）的配置
 */
public class LoginLayoutConfig extends WidgetLayoutConfig {

	public LogoStyle logo = new LogoStyle();
	public TextStyle title = new TextStyle();
	public TextStyle subtitle = new TextStyle();
	/** 手机号（或验证码）输入框，右侧按钮为“重新发送”或历史下拉 */
	public InputConfig input = new InputConfig();
	public TextStyle tip = new TextStyle();
	public ButtonStyle button = new ButtonStyle();
	/** 右下角的注册入口 */
	public LinkStyle registerEntry = new LinkStyle();
	/** 左下角的文字 */
	public TextStyle footer = new TextStyle();
	/** 其他登录方式的图标栏 */
	public ItemConfig thirdParty = new ItemConfig();

	public LoginLayoutConfig(int layoutWidth, int layoutHeight, int width, int height,
			String layoutBackground, String backgroundImage) {
		super(layoutWidth, layoutHeight, width, height, layoutBackground, backgroundImage);
	}

	@Override
	public void update() {
		logo.update();
		title.update();
		subtitle.update();
		input.update();
		tip.update();
		button.update();
		registerEntry.update();
		footer.update();
		thirdParty.update();
		super.update();
	}
}
