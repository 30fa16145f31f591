/*
 * Draws a top-bar button: centered white text that turns light gray while pressed, over a rounded
 * dark rectangle with a one-pixel border. onDraw paints the rectangle itself before the text, and
 * it can be shorter than the view, centered vertically. Page config can replace the label and the
 * action read back by getAction, and disabling the button also hides it.
 */
package cn.uc.gamesdk.core.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.uc.gamesdk.core.util.ScreenUtil;

import org.json.JSONObject;

/**
 * 网页界面顶栏的按钮(后退、返回游戏): 文字与动作可由页面的界面配置改写, 不可用时隐藏.
 */
public class TopBarButton extends TextView {

	private final GradientDrawable shape = new GradientDrawable();
	/** 按钮动作, 如 backPage / backGame / backToLogin */
	private String action;
	/** 按钮背景的高度, 0 为整个按钮高度 */
	private int contentHeight = 0;

	public TopBarButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
				new int[] { Color.LTGRAY, Color.WHITE }));
		int padding = ScreenUtil.dipToPx(10);
		setPadding(padding, 0, padding, 0);
		setClickable(true);
		shape.setColor(Color.parseColor("#3C3C3C"));
		shape.setStroke(1, Color.parseColor("#5C5C5C"));
		shape.setCornerRadius(ScreenUtil.dipToPx(4));
	}

	/**
	 * 设置按钮背景的高度(居中于按钮)
	 */
	public void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
		invalidate();
	}

	/**
	 * 应用页面下发的按钮配置: text 文字, btnAction 动作
	 */
	public void applyConfig(JSONObject config) {
		if (config.has("text")) {
			setText(config.optString("text"));
		}
		if (config.has("btnAction")) {
			action = config.optString("btnAction");
		}
	}

	public String getAction() {
		return action;
	}

	/**
	 * 不可用的按钮同时隐藏
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// INVISIBLE rather than GONE keeps the button's space, so the rest of the bar does not
		// shift.
		setVisibility(enabled ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getHeight();
		// With height 100 and contentHeight 60, the inset is 20 and the shape runs from 20 to 80.
		// A contentHeight of 0, or one not below the height, fills the whole button.
		int inset = contentHeight > 0 && contentHeight < h ? (h - contentHeight) / 2 : 0;
		shape.setBounds(0, inset, getWidth(), h - inset);
		shape.draw(canvas);
		super.onDraw(canvas);
	}
}
