/*
 * Floating button that switches between two nine-patch backgrounds for its normal and pressed
 * states and passes badge calls on to an attached BubbleView. The constructor loads both images
 * from the config and starts in the normal state. setBubble must run before setNumber, hideBubble
 * or showBubbleIfHasText, because those three call the bubble field directly.
 */
package cn.uc.gamesdk.core.floater;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import cn.uc.gamesdk.core.model.floater.entity.FloaterConfig;
import cn.uc.gamesdk.core.ui.DrawableUtil;

/**
 * 悬浮窗按钮
 */
public class BubbleButton extends ImageButton {
	//气泡封装控件
	private BubbleView bubble = null;

	private Drawable normalDrawable = null;
	private Drawable pressedDrawable = null;

	/**
	 * 悬浮按钮构造函数
	 */
	public BubbleButton(Context context, FloaterConfig config) {
		super(context);
		this.loadNormal( config.getNormalImage(), config.getNormalImageBase() );
		this.loadPressed( config.getPressedImage(), config.getPressedImageBase() );
		applyNormal();
	}
	
	/**
	 * 装载正常状态的背景图片
	 */
	private void loadNormal(String drawableName, String drawableBaseName) {
		this.normalDrawable = DrawableUtil.getNinePatchDrawable(drawableName);
	}

	/**
	 * 装载按下状态的背景图片
	 */
	private void loadPressed(String drawableName, String drawableBaseName) {
		this.pressedDrawable = DrawableUtil.getNinePatchDrawable(drawableName);
	}
	
	/**
	 * 将背景设置为正常状态的图片
	 */
	public void applyNormal() {
		this.setBackgroundDrawable( this.normalDrawable );
	}
	
	/**
	 * 设置气泡封装中的数字
	 */
	public void setNumber( int number ) {
		this.bubble.setNumber( number );
	}
	
	/**
	 * 装载气泡封装控件
	 */
	public void setBubble( BubbleView bv ) {
		this.bubble = bv;
	}
	
	/**
	 * 将背景设置为按下状态的图片
	 */
	public void applyPressed() {
		this.setBackgroundDrawable( this.pressedDrawable );
	}
	
	/**
	 * 隐藏气泡
	 */
	public void hideBubble() {
		this.bubble.hide();
	}
	
	/**
	 * 当气泡中的文字不为空时，显示气泡
	 */
	public void showBubbleIfHasText() {
		// The badge is shown only when its text is non-empty. BubbleView.setNumber sets empty text
		// for zero or negative counts, so a cleared count keeps the badge hidden.
		if( this.bubble.getBadgeText() != null && this.bubble.getBadgeText().length() > 0 ) {
			this.bubble.show();
		}
	}
	
}
