/*
 * A ProgressBar fixed to a 0–100 scale that hides itself once progress reaches the maximum.
 */
package cn.uc.gamesdk.bridge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 页面加载进度条: 加载中显示, 加载完成(100)后隐藏.
 */
public class BridgeProgressBar extends ProgressBar {

	public BridgeProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMax(100);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Visibility is recomputed on every call, so setting 100 and then 30 shows the bar again.
		setVisibility(progress >= getMax() ? GONE : VISIBLE);
	}
}
