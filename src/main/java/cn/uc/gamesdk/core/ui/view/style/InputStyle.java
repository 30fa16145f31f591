package cn.uc.gamesdk.core.ui.view.style;

import android.text.InputType;

/**
 * 输入框的样式：文字样式之外的提示文字及颜色、是否可编辑、输入类型、字体和背景图
 */
public class InputStyle extends TextStyle {
	public String hint;
	public String hintColor;
	public boolean editable = true;
	/**
	 * Holds android.text.InputType flags. The default is plain text with no variation.
	 */
	public long inputType = InputType.TYPE_CLASS_TEXT;
	public String typeface;
	public String normalBackground;
	public String activeBackground;
}
