/*
 * Reads the floating button's settings from a JSON object once, uses a default for every missing
 * entry, and keeps the result immutable. The image paths are stored in full, and the Base getters
 * work out the bare image name from them on each call.
 */
package cn.uc.gamesdk.core.model.floater.entity;

import org.json.JSONObject;

/**
 * 悬浮按钮的配置：正常和按下时的图片（资源项目中的路径，及不含扩展名的图片名），
 * 默认位置（屏幕宽高的百分比），大小和判定拖动的最小距离（dp），气泡样式
 */
public class FloaterConfig {
	private final String normalImage;
	private final String pressedImage;
	private final double defaultX;
	private final double defaultY;
	private final int width;
	private final int height;
	private final int touchSlop;
	private final BubbleStyle bubbleStyle;

	/**
	 * 从配置读取，缺少的项取默认值：左侧、屏幕高度30%处，48dp见方，拖动阈值8dp
	 */
	public FloaterConfig(JSONObject json) {
		normalImage = json.optString("normalImage", "conf/floater.png");
		pressedImage = json.optString("pressedImage", "conf/floaterPressed.png");
		defaultX = json.optDouble("defaultX", 0);
		defaultY = json.optDouble("defaultY", 30);
		width = json.optInt("width", 48);
		height = json.optInt("height", 48);
		touchSlop = json.optInt("touchSlop", 8);
		JSONObject bubble = json.optJSONObject("bubble");
		// When the bubble settings give no key, the floater bubble's key defaults to "menu".
		bubbleStyle = new BubbleStyle(bubble == null ? new JSONObject() : bubble, "menu");
	}

	public String getNormalImage() {
		return normalImage;
	}

	public String getNormalImageBase() {
		return baseName(normalImage);
	}

	public String getPressedImage() {
		return pressedImage;
	}

	public String getPressedImageBase() {
		return baseName(pressedImage);
	}

	private static String baseName(String path) {
		// lastIndexOf returns -1 when the path has no slash, so the whole path is kept as the
		// name.
		String name = path.substring(path.lastIndexOf('/') + 1);
		// The name is cut at the first dot, not the last: "conf/floater.png" gives "floater", and
		// "a/b.9.png" gives "b".
		int dot = name.indexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public double getDefaultX() {
		return defaultX;
	}

	public double getDefaultY() {
		return defaultY;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getTouchSlop() {
		return touchSlop;
	}

	public BubbleStyle getBubbleStyle() {
		return bubbleStyle;
	}
}
