/*
 * Vertical, centered LinearLayout that outlines its whole bounds with a 3-pixel anti-aliased
 * stroke, using rounded corners of radius 8 and a color given as a hex string.
 */
package cn.uc.gamesdk.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.LinearLayout;

public class BorderLayout extends LinearLayout{
  	private String borderColor = "#ffffff";

	public BorderLayout(Context context,String borderColor) {
		super(context);
		// LinearLayout skips onDraw by default, so without this line the border would never be
		// painted.
		this.setWillNotDraw(false);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);
		this.borderColor = borderColor;
	}
	/**
	 * Color.parseColor throws IllegalArgumentException for an unparseable string, but only at the
	 * next draw, not here.
	 */
	public void setBorderColor(String borderColor){
		this.borderColor = borderColor;
		this.invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor(borderColor));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
	
		// The stroke is centered on the rectangle's edge, so half of the 3-pixel width falls
		// outside the view and is clipped.
		RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
		float radius = 8.0f;
		canvas.drawRoundRect(rect, radius, radius, paint);
	}

}
