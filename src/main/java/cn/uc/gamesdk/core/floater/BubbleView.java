/*
 * Small rounded badge label that sits over the top-right corner of an anchor view. When it is
 * built with an anchor, applyStyle puts a FrameLayout into the anchor's parent at the anchor's
 * index, moves the anchor into it and adds this badge, hidden, on top. setNumber turns a count
 * into the label text. show builds the stroked, filled background on first use and pins the badge
 * to the top-right, and hide collapses it with GONE.
 */
package cn.uc.gamesdk.core.floater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.model.floater.entity.BubbleStyle;
import cn.uc.gamesdk.core.ui.DrawableUtil;

/**
 * 气泡展示。
 */
public class BubbleView extends TextView {
	/**打印用标签*/
	public static final String TAG = "UCBubble";

	private static final int GRAVITY_CENTER = Gravity.CENTER;
	private static final int STROKE_WIDTH_DP = 1;
	private static final int MARGIN_DP = 0;	
	private static final int PADDING_DP = 3;
	private static final int CORNER_RADIUS_DP = 3;


	private Context context;
	private View anchor;
	private BubbleStyle style = null;
	private Drawable background;


	public BubbleView(Context context) {
		super(context);
	}

	public BubbleView(Context context, AttributeSet attrs, int defStyle, View anchor, BubbleStyle bubbleStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.anchor = anchor;
		if (bubbleStyle == null) {
			// Without a style, a default BubbleStyle is built so that applyStyle and
			// createBackground always have one to read.
			this.style = new BubbleStyle(Color.RED, Color.YELLOW, Color.BLACK, 10, "");
		} else {
			this.style = bubbleStyle;
		}
		// This must run after style and anchor are set, because applyStyle reads both and does the
		// anchor wrapping.
		this.applyStyle();
	}

	public BubbleView(Context context, View anchor, BubbleStyle bubbleStyle) {
		this(context, null, android.R.attr.textViewStyle, anchor, bubbleStyle);
	}

	/**
	 * The anchor must already sit in a ViewGroup parent, since the parent is cast. The new
	 * container takes the anchor's old index and layout params, so sibling order and size stay as
	 * they were.
	 */
	private void wrapAnchor(View anchor) {
		ViewGroup.LayoutParams params = anchor.getLayoutParams();
		ViewParent parent = anchor.getParent();
		FrameLayout container = new FrameLayout( this.context );

		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(anchor);
		group.removeView(anchor);
		group.addView(container, index, params);
		container.addView(anchor);
		// The badge starts GONE, so it stays hidden until show is called.
		this.setVisibility(GONE);
		container.addView(this);
		group.invalidate();
	}

	private void applyStyle() {
		this.setTypeface(Typeface.DEFAULT_BOLD);
		this.setTextSize(this.style.getTextSize());
		this.setTextColor(this.style.getTextColor());
		this.setGravity( GRAVITY_CENTER );
		int padding = DrawableUtil.dpToPx( PADDING_DP );
		this.setPadding( padding, 0, padding, 0 );

		if ( this.anchor != null ) {
			this.wrapAnchor( this.anchor );
		}
	}

	private Drawable createBackground() {
		int strokeWidth = DrawableUtil.dpToPx(STROKE_WIDTH_DP);
		int roundRadius = DrawableUtil.dpToPx( CORNER_RADIUS_DP );

		GradientDrawable gd = new GradientDrawable();
		gd.setStroke( strokeWidth, this.style.getStrokeColor() );
		gd.setColor( this.style.getFillColor() );
		gd.setCornerRadius( roundRadius );

		return gd;
	}

	/**
	 * 显示气泡封装控件
	 */
	public void show() {
		// The background is created once and cached for later calls. A background already on the
		// view is left alone.
		if ( this.getBackground() == null ) {
			if ( this.background == null ) {
				this.background = this.createBackground();
			}
			this.setBackgroundDrawable( this.background );
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT );

		int margin = DrawableUtil.dpToPx(MARGIN_DP);

		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		// MARGIN_DP is 0, so the badge touches the container's top and right edges.
		lp.setMargins(0, margin, margin, 0);

		this.setLayoutParams( lp );
		this.setVisibility( VISIBLE );
	}

	/**
	 * 设置气泡封装内部显示数字
	 * @param number 数字
	 */
	public void setNumber(int number) {
		// Counts above 99 collapse to a single letter so the badge stays narrow. For example, 150
		// shows N, 7 shows 7, and 0 or less clears the text.
		if (number > 99) {
			this.setText("N");
		} else if (number > 0) {
			this.setText("" + number);
		} else {
			this.setText("");
			Log.d(TAG, "setNumber,number <= 0");
		}
	}


	/**
	 * 隐藏气泡封装控件
	 */
	public void hide() {
		this.setVisibility(GONE);
	}

	public String getBadgeText() {
		return  this.getText().toString();
	}
}
