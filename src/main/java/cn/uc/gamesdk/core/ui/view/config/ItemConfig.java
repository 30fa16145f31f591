/*
 * Describes an icon bar: a label, an icon size and spacing shared by all icons, and an ordered
 * list of icons. Each icon pairs an image name with an optional click listener. update converts
 * the label, the icon size and the spacing from dp to pixels, together with the base fields.
 */
package cn.uc.gamesdk.core.ui.view.config;

import android.view.View;

import cn.uc.gamesdk.core.ui.view.style.TextStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标栏（IconBar）的配置：标题文字和一排可点击的图标
 */
public class ItemConfig extends LayoutConfig {
	public TextStyle label = new TextStyle();
	public int iconWidth;
	public int iconHeight;
	public int iconSpacing;
	/**
	 * Icons keep insertion order. addIcon only appends, so adding the same image twice gives two
	 * icons.
	 */
	public List<IconItem> icons = new ArrayList<IconItem>();

	/**
	 * 添加一个图标
	 * @param imageName 登录控件资源中的图片名
	 * @param clickListener 点击监听，可为空
	 */
	public void addIcon(String imageName, View.OnClickListener clickListener) {
		icons.add(new IconItem(imageName, clickListener));
	}

	@Override
	public void update() {
		label.update();
		iconWidth = toPx(iconWidth);
		iconHeight = toPx(iconHeight);
		iconSpacing = toPx(iconSpacing);
		super.update();
	}

	/**
	 * 图标栏中的一个图标
	 */
	public static class IconItem {
		/**
		 * Both fields are final, so an icon cannot change after it is added.
		 */
		private final String imageName;
		private final View.OnClickListener clickListener;

		public IconItem(String imageName, View.OnClickListener clickListener) {
			this.imageName = imageName;
			this.clickListener = clickListener;
		}

		public String getImageName() {
			return imageName;
		}

		public View.OnClickListener getClickListener() {
			return clickListener;
		}
	}
}
