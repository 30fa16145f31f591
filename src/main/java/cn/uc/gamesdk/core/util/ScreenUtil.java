/*
 * Reads screen size and density from the system display metrics and converts dp and text sizes to
 * pixels. Each method reads the metrics again, so the values follow the current configuration.
 */
package cn.uc.gamesdk.core.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕工具：屏幕尺寸、dp换算像素、界面配置中的字号换算
 */
public class ScreenUtil {

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static boolean isLandscape() {
		return getScreenWidth() > getScreenHeight();
	}

	/**
	 * 屏幕密度（1dp对应的像素数）
	 */
	public static float getDensity() {
		return metrics().density;
	}

	/**
	 * dp换算为像素，四舍五入
	 */
	public static int dipToPx(float dp) {
		// Adding 0.5 before the int cast rounds half up for positive values: 3dp at density 1.5
		// gives 4.5 + 0.5 = 5 px.
		return (int) (dp * getDensity() + 0.5f);
	}

	/**
	 * 界面配置中以dp为单位的字号换算为setTextSize(sp)的值：
	 * 按density得到像素，再除以字体缩放密度，使文字大小不随系统字体设置变化
	 */
	public static int toPixels(float size, float density) {
		// Example: size 14 at density 2 is 28 px. With scaledDensity 2.4 this returns round(11.67)
		// = 12, which setTextSize turns back into about 28 px whatever the font scale.
		return Math.round(size * density / metrics().scaledDensity);
	}

	/**
	 * 已换算为像素的字号按density换回setTextSize用的值
	 */
	public static float toTextSize(float px, float density) {
		return px / density;
	}
}
