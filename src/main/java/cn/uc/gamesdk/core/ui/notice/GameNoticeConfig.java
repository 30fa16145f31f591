/*
 * Holds the notice dialog's settings as public mutable fields: the outer size and margins, plus
 * three Item blocks for the title, content and button. The constructor fills in the login-screen
 * defaults and converts the item sizes and margins from dp to pixels at once through ScreenUtil.
 * The outer width and height are left as plain numbers.
 */
package cn.uc.gamesdk.core.ui.notice;

import cn.uc.gamesdk.core.util.ScreenUtil;

/**
 * 公告弹出框（GameNoticeDialog）的配置：弹框大小（dp），边距和三部分（标题、内容、按钮）的尺寸（像素）。
 * 默认值为登录界面公告所用的样式。
 */
public class GameNoticeConfig {
	/**
	 * No dipToPx runs on 400 and 300, unlike the item sizes set in the constructor.
	 */
	public int width = 400;
	public int height = 300;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;

	public Item titleConfig = new Item();
	public Item contentConfig = new Item();
	public Item buttonConfig = new Item();

	public GameNoticeConfig(String title, String content) {
		titleConfig.text = title;
		titleConfig.height = ScreenUtil.dipToPx(50);
		titleConfig.textColor = "#ffffff";
		// Text sizes are stored as raw numbers and are never converted to pixels here.
		titleConfig.textSize = 22;

		contentConfig.text = content;
		// A content width of 360 dp plus a 20 dp margin on each side gives 400 dp, which matches
		// the default dialog width.
		contentConfig.width = ScreenUtil.dipToPx(360);
		contentConfig.marginLeft = ScreenUtil.dipToPx(20);
		contentConfig.marginRight = ScreenUtil.dipToPx(20);
		contentConfig.marginTop = ScreenUtil.dipToPx(15);
		contentConfig.textColor = "#d0d0d0";
		contentConfig.textSize = 18;
		contentConfig.backgroundColor = "#3C3F43";

		buttonConfig.text = "知道了";
		buttonConfig.width = ScreenUtil.dipToPx(200);
		buttonConfig.height = ScreenUtil.dipToPx(50);
		buttonConfig.marginTop = ScreenUtil.dipToPx(15);
		buttonConfig.marginBottom = ScreenUtil.dipToPx(15);
		buttonConfig.textColor = "#ffffff";
		buttonConfig.textSize = 20;
		buttonConfig.backgroundImage = "btn_orange.9.png";
		buttonConfig.pressedBackgroundImage = "btn_orange_press.9.png";
	}

	/**
	 * 弹框中的一部分（标题、内容或按钮）
	 */
	public static class Item {
		/**
		 * An item is visible with empty black text by default, and its width and height stay 0
		 * unless set; for example, the title has no width set here.
		 */
		public boolean visible = true;
		public int width;
		public int height;
		public int marginLeft;
		public int marginTop;
		public int marginRight;
		public int marginBottom;
		public String text = "";
		public String textColor = "#000000";
		public int textSize;
		public String backgroundColor;
		public String backgroundImage;
		public String pressedBackgroundImage;
	}
}
