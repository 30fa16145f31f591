/*
 * Holds a size and two colors, and makes a new GradientDrawable on each create call, filled with
 * one color and edged by a one-pixel stroke of the other.
 */
package cn.uc.gamesdk.core.ui.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 圆角按钮背景：给定宽高的纯色圆角矩形（两端半圆），带1像素描边
 */
public class CornerButtonDrawable {
	private final int width;
	private final int height;
	private final int fillColor;
	private final int strokeColor;

	public CornerButtonDrawable(int width, int height, int fillColor, int strokeColor) {
		this.width = width;
		this.height = height;
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;
	}

	public Drawable create() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		drawable.setStroke(1, strokeColor);
		// Half the height rounds the short ends fully; height 40 gives radius 20.
		drawable.setCornerRadius(height / 2f);
		drawable.setSize(width, height);
		return drawable;
	}
}
