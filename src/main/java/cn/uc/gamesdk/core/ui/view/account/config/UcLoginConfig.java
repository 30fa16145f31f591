/*
 * Gathers the style blocks of the account login screen: logo, titles, two inputs, hint, login
 * button, icon bar, notice label and link. They sit on top of the widget layout base, whose window
 * and box sizes are converted last. update must run once after the fields are filled, because each
 * run converts the stored numbers again.
 */
package cn.uc.gamesdk.core.ui.view.account.config;

import cn.uc.gamesdk.core.ui.view.config.InputConfig;
import cn.uc.gamesdk.core.ui.view.config.ItemConfig;
import cn.uc.gamesdk.core.ui.view.style.ButtonStyle;
import cn.uc.gamesdk.core.ui.view.style.LogoStyle;
import cn.uc.gamesdk.core.ui.view.style.TextStyle;

/**
 * UC号登录界面（UcLoginLayout）的配置
 */
public class UcLoginConfig extends WidgetLayoutConfig {

	public LogoStyle logo = new LogoStyle();
	public TextStyle titleText = new TextStyle();
	public TextStyle subtitleText = new TextStyle();
	public InputConfig accountInput = new InputConfig();
	public InputConfig passwordInput = new InputConfig();
	public TextStyle hintText = new TextStyle();
	public ButtonStyle loginButton = new ButtonStyle();
	/** 其他登录方式的图标栏 */
	public ItemConfig iconBar = new ItemConfig();
	/** 左下角的公告 */
	public TextStyle noticeLabel = new TextStyle();
	/** 右下角的链接（一键注册） */
	public LinkStyle linkText = new LinkStyle();

	public UcLoginConfig(int layoutWidth, int layoutHeight, int width, int height,
			String layoutBackground, String backgroundImage) {
		super(layoutWidth, layoutHeight, width, height, layoutBackground, backgroundImage);
	}

	/**
	 * Nested blocks are converted before super.update. A field missing from this list keeps its dp
	 * numbers and is drawn at the wrong size.
	 */
	@Override
	public void update() {
		logo.update();
		titleText.update();
		subtitleText.update();
		accountInput.update();
		passwordInput.update();
		hintText.update();
		loginButton.update();
		iconBar.update();
		noticeLabel.update();
		linkText.update();
		super.update();
	}
}
