/*
 * Immutable bubble appearance: three colours as packed ints, a text size and a storage key. The
 * JSON constructor resolves each setting and then hands off to the value constructor, so both
 * constructors produce the same kind of object.
 */
package cn.uc.gamesdk.core.model.floater.entity;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * 气泡（悬浮按钮和菜单项右上角的数字）的样式；key 是保存气泡数字所用的键
 */
public class BubbleStyle {
	private final int fillColor;
	private final int strokeColor;
	private final int textColor;
	private final int textSize;
	private final String key;

	public BubbleStyle(int fillColor, int strokeColor, int textColor, int textSize, String key) {
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;
		this.textColor = textColor;
		this.textSize = textSize;
		this.key = key;
	}

	/**
	 * 从配置读取，缺少的项取默认值：红底白边白字，10号字
	 */
	public BubbleStyle(JSONObject json, String defaultKey) {
		// Color.parseColor throws IllegalArgumentException on a malformed colour. The key falls
		// back to defaultKey only when the JSON has no key entry.
		this(Color.parseColor(json.optString("fillColor", "#ff0000")),
				Color.parseColor(json.optString("strokeColor", "#ffffff")),
				Color.parseColor(json.optString("textColor", "#ffffff")),
				json.optInt("textSize", 10), json.optString("key", defaultKey));
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public String getKey() {
		return key;
	}
}
