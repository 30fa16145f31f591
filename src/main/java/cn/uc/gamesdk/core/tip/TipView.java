/*
 * Tip bar shown in its own WindowManager window at the top of the screen, full width and never
 * focusable. Subclasses create messageView in initContent, which runs during construction, and
 * restyle it in refreshContent. show, showSpannable and addToWindow set content on the caller's
 * thread and post the addView to the main looper. hide posts the removal, while destroy removes
 * the view at once and clears tipView, so later posted work does nothing. The public methods are
 * synchronized around the shared attached and tipView state.
 */
package cn.uc.gamesdk.core.tip;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.overlay.view.ViewHelper;
import cn.uc.gamesdk.core.ui.DrawableUtil;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * Tip bar shown at the top of the screen in its own window.
 */
public abstract class TipView extends LinearLayout {

	private static final String TAG = "UCTip";

	/**
	 * Bound to the main looper so posted window add and remove calls run on the main thread.
	 */
	protected Handler handler;
	protected final String backgroundPath = "conf/tipsBackground.9.png";

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	protected TextView messageView;
	/**
	 * Self-reference that stays null until the constructor finishes and again after destroy.
	 * Posted runnables check it, so work posted before or after destroy skips the window.
	 */
	private TipView tipView = null;

	/**
	 * True between a successful addView and removeView. setMessage and isShowing depend on it.
	 */
	private boolean attached = false;

	public TipView(final Context context, final int windowType) {
		super(context);
		handler = new Handler(Looper.getMainLooper());
		tipView = null;
		attached = false;
		final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		setLayoutParams(linearLayoutParams);
		setBackgroundDrawable(DrawableUtil.getNinePatchDrawable(backgroundPath));
		setGravity(Gravity.CENTER_VERTICAL);

		// Uses the window service of GlobalVars.context, not the context passed to this view.
		windowManager = (WindowManager) GlobalVars.context
				.getSystemService(GlobalVars.context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.type = windowType;
		// The tip window never takes key focus, so keyboard input stays with the window behind it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;

		// Runs inside this constructor, before any subclass field initializers or constructor
		// body, so initContent cannot rely on state the subclass sets there.
		initContent();
		tipView = this;
	}

	// Switches to a software layer when the canvas is hardware accelerated
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	private void disableGpuLayer(Canvas canvas) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			try {
				if (canvas.isHardwareAccelerated()) {
					setLayerType(LAYER_TYPE_SOFTWARE, null);
				}
			} catch (Exception e) {
				Logger.log(TAG, "disableGPU", "unknown", "", e, 2,
						AppConfig.moduleVersion);
			}
	}

	protected abstract void initContent();

	public synchronized void showSpannable(final SpannableString msg) {

		// Runs before the null check, so refreshContent may be what creates or restyles
		// messageView; if it is still null, nothing is shown.
		refreshContent();
		if (null != messageView) {
			messageView.setText(msg);

			// Add the view to the window on the main thread
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread: if show is called twice quickly, the
					// second runnable sees attached already set and skips a second addView.
					if (!attached && null != tipView) {
						windowManager.addView(tipView, layoutParams);
						attached = true;
						ViewHelper.setCurrentView(tipView);
					}
				}
			});
		}
	}

	public synchronized void show(final String msg) {

		refreshContent();
		if (null != messageView) {
			messageView.setText(msg);

			handler.post(new Runnable() {

				@Override
				public void run() {
					if (!attached && null != tipView) {
						windowManager.addView(tipView, layoutParams);
						attached = true;
						Logger.log(TAG, "show", "Tips will show");
						ViewHelper.setCurrentView(tipView);
					}
				}
			});
		}
	}

	protected abstract void refreshContent();

	/**
	 * Only updates a tip that is attached; a message set while hidden is dropped, not queued.
	 */
	public synchronized void setMessage(final SpannableString msg) {
		Log.d(TAG, "setMessage msg = " + msg);
		if (attached && messageView != null) {
			refreshContent();
			messageView.setText(msg);
		}
	}

	public synchronized void setMessage(final String msg) {
		Log.d(TAG, "setMessage msg = " + msg);
		if (attached && messageView != null) {
			refreshContent();
			messageView.setText(msg);
		}
	}

	public synchronized void destroy() {
		if (tipView != null) {
			Logger.log(TAG, "destroy", "\u5c06\u8981\u505c\u6b62_ucTip\u7684\u663e\u793a ");
			if (attached && tipView != null) {
				// Unlike hide, the removal happens right away on the caller's thread.
				windowManager.removeView(tipView);
				attached = false;
			}

			// After this, show, addToWindow and hide have no effect, so this instance cannot be
			// displayed again.
			tipView = null;
			ViewHelper.setCurrentView(null);
		}
	}

	/**
	 * Desp: 将View添加到windows中，如果没有添加到windows中的话
	 */
	public synchronized void addToWindow() {
		// Unlike show, this sets no text and does not register the view with ViewHelper.
		if (tipView != null) {
			refreshContent();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!attached && null != tipView) {
						windowManager.addView(tipView, layoutParams);
						attached = true;
					}
				}
			});
		}
	}

	/**
	 * attached changes only when the posted runnable runs, so right after show() this can still
	 * return false.
	 */
	public synchronized boolean isShowing() {
		return attached;
	}

	public synchronized void hide() {
		if (tipView != null) {
			// Keeps tipView, so a hidden tip can be shown again later.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (attached && null != tipView) {
						windowManager.removeView(tipView);
						attached = false;
					}
				}
			});
		}
	}



	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Content is refreshed on the main thread after a configuration change, such as a
		// rotation, if messageView exists.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (null != messageView) {
					refreshContent();
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Runs before each draw so the layer type is switched before content is drawn.
		disableGpuLayer(canvas);
		super.onDraw(canvas);
	};
}
