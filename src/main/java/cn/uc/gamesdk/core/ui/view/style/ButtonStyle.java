package cn.uc.gamesdk.core.ui.view.style;

/**
 * 按钮的样式：文字之外，正常、按下和不可用时的背景图，图标，
 * 以及点击后打开的链接与业务（退出框按钮）
 */
public class ButtonStyle extends TextStyle {
	/**
	 * No update override: only the inherited layout fields become pixels, and textSize stays as
	 * set.
	 */
	public String normalImage;
	public String pressedImage;
	public String normalBackground;
	public String activeBackground;
	public String disabledBackground;
	public String disabledTextColor;
	public String icon;
	public String url;
	public String business;
	public String action;
	public String typeface;
}
