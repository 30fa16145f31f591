/*
 * Root layout that infers keyboard show and hide from successive measure passes. It keeps the
 * previous width and height and calls the registered listener when only the height changes.
 */
package cn.uc.gamesdk.bridge;

import android.widget.RelativeLayout;

/**
 * 桥的根布局, 由高度变化判断软键盘的弹出与收起: 宽度不变而高度变小为弹出, 变大为收起.
 */
public class RelativeLayoutSoftKeyboardDetect extends RelativeLayout {

	/** 软键盘弹出/收起的监听 */
	public interface KeyboardListener {
		void onKeyboardShow();

		void onKeyboardHide();
	}

	private KeyboardListener listener;
	private int oldWidth = 0;
	private int oldHeight = 0;

	public RelativeLayoutSoftKeyboardDetect(WebBridge bridge) {
		super(bridge.getActivity());
	}

	public void registerKeyboardListener(KeyboardListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// An oldHeight of 0 means no earlier pass, so the first measure only records sizes. A
		// width change, as on rotation, is not reported. Example: 800 to 500 at the same width
		// calls onKeyboardShow, and 500 back to 800 calls onKeyboardHide.
		if (listener != null && oldHeight != 0 && width == oldWidth && height != oldHeight) {
			if (height < oldHeight) {
				listener.onKeyboardShow();
			} else {
				listener.onKeyboardHide();
			}
		}
		// Sizes are recorded even with no listener, so registering later compares against the
		// latest pass.
		oldWidth = width;
		oldHeight = height;
	}
}
