/*
 * Shows one shared, non-cancelable dialog with a dim backdrop, a message, a spinning refresh icon
 * and an optional cancel icon, built on the first show() for the Activity passed then. display()
 * shows it and cancels any pending dismissal. hide() and the cancel icon schedule the dismissal
 * 700 ms later on the UI thread through a Timer, so a quick hide-then-show keeps the dialog up.
 * dismiss() tears the instance down, while release() only forgets it. Dismissal is skipped while
 * the stored Activity is finishing.
 */
package cn.uc.gamesdk.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.context.SdkContext;
import cn.uc.gamesdk.core.util.StreamUtils;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载过程中显示的对话框
 */
public class LoadingDialog {
	
	/**
	 * 显示模式，不显示取消按钮
	 */
	public static final int MODE_HIDE = 1;
	
	/**
	 * 显示模式，显示取消按钮
	 */
	public static final int MODE_SHOW = 2;
	
	/**
	 * Same string as Context.WINDOW_SERVICE.
	 */
	public static final String WINDOW_SERVICE = "window";
	
	/**
	 * Delay between hide() or a cancel tap and the actual dismissal; a display() within this
	 * window cancels it.
	 */
	private static final int DISMISS_DELAY_MS = 700;
	
	private static LoadingDialog instance = null;

	private Dialog dialog = null;

	private Activity activity;

	private RelativeLayout rootLayout = null;
	private BitmapDrawable refreshDrawable;
	private LinearLayout cancelLayout;
	private OnClickListener cancelListener;
	private BitmapDrawable cancelDrawable;
	private ImageView refreshIcon;
	private RotateAnimation spinAnimation;
	private TextView messageView;
	
	/**
	 * Alpha out of 255 for the black backdrop, about 24% opaque.
	 */
	private static final int BACKGROUND_ALPHA = 60;
	private static final int TEXT_SIZE_SP = 15;
	
	/**
	 * Counts shows since the last timed dismissal. Only the first show in that run re-applies the
	 * backdrop alpha, and scheduleDismiss resets the count to 0.
	 */
	private int showCount = 0;
	
	/**
	 * Replaced on each scheduleDismiss because a cancelled java.util.Timer cannot schedule new
	 * tasks. display() and cancelPending() cancel it to drop a pending dismissal.
	 */
	private Timer dismissTimer;
	
	/**
	 * 创建
	 * @param context
	 */
	private LoadingDialog(final Context context) {
		// The context must be an Activity, since any other context fails this cast with
		// ClassCastException; show(Context) swaps non-Activity contexts for that reason.
		activity = (Activity) context;
		rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundColor(0xFF000000);
		
		//设置最底层背景方向遮罩层
		rootLayout.getBackground().setAlpha(BACKGROUND_ALPHA);
		
		RelativeLayout.LayoutParams tmpLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tmpLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		//容纳 进度圈和取消键的框
		LinearLayout llBack = new LinearLayout(context);
		llBack.setBackgroundColor(0xFF000000);
		llBack.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(llBack, tmpLp);
		
		Drawable dr =  DrawableUtil.createCornerDrawable(Color.BLACK, Color.BLACK);
		llBack.setBackgroundDrawable(dr);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		
		
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		messageView.setText("正在加载...");
		
		// Text size in pixels after the 15 sp conversion, and margins and icon sizes below scale
		// from it. At density 2 and font scale 1 it is 30. That gives a spinner size of 51, which
		// loadScaledAsset multiplies by density again to 102 px.
		int px_textSize = (int) messageView.getTextSize();
		
		lp.setMargins(px_textSize, px_textSize/2, px_textSize, px_textSize/2);
		
		
        messageView.setTextColor(Color.WHITE);

        llBack.addView(messageView, lp);
		
		
		
		//加载图片
		
		
        
		LinearLayout.LayoutParams refreshLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshLp.gravity = Gravity.CENTER;
		refreshLp.setMargins(px_textSize/2, px_textSize/2, px_textSize/2, px_textSize/2);
		refreshIcon = new ImageView(context);
		int refreshIconSize = (int) (px_textSize * 1.7F);
		refreshDrawable = loadScaledAsset(context, "ucgamesdk/images/loadrefresh.png", refreshIconSize,  refreshIconSize);
		refreshIcon.setBackgroundDrawable(refreshDrawable);
		llBack.addView(refreshIcon, refreshLp);
		
		//draw the cancel image
		
		LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelLp.gravity = Gravity.CENTER;
		cancelLayout = new LinearLayout(context);
		llBack.addView(cancelLayout, cancelLp);
		
		
		LinearLayout.LayoutParams cancelImgLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelImgLp.gravity = Gravity.CENTER;
		cancelImgLp.setMargins(px_textSize, px_textSize/2, px_textSize, px_textSize/2);
		
		ImageView cancelIcon = new ImageView(context);
		
		cancelDrawable = loadScaledAsset(context, "ucgamesdk/images/loadcancel.png", px_textSize * 2, px_textSize * 2);
		cancelIcon.setBackgroundDrawable(cancelDrawable);
		cancelLayout.addView(cancelIcon, cancelImgLp);
		
		cancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping cancel only schedules the dismissal, then notifies the listener from the
				// latest display() with cancelLayout as the view.
				LoadingDialog.this.scheduleDismiss(context, DISMISS_DELAY_MS);
				if (cancelListener != null){
					cancelListener.onClick(cancelLayout);
				}
			}
		});
		
		//创建dialog

		this.dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		// The back key does not close it; only the timed dismissal or dismiss() do.
		this.dialog.setCancelable(false);
		// Transparent window background, so only rootLayout's dim backdrop shows.
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
		this.dialog.setContentView(rootLayout);
		
		dismissTimer = new Timer();
		
		startSpin();
	}


	/**
	 * Reads from the context's assets, not through RexConfCtrl. Returns null on any failure, which
	 * leaves the icon view without an image.
	 */
	private static BitmapDrawable loadAsset(Context context, String path) {
		BitmapDrawable res = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
			res = new BitmapDrawable(is);
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
        } finally {
			StreamUtils.closeQuietly(is);
		}
		
		return res;
	}
	
	/**
	 * Takes height before width, and both callers pass square sizes. Each side is scaled by
	 * density and rounded: 51 at density 2 gives 102 px.
	 */
	private static BitmapDrawable loadScaledAsset(Context context, String path, int height, int width) {
		BitmapDrawable asset = loadAsset(context, path);
		
		if (asset == null){
			return null;
		}
		
		Bitmap raw = asset.getBitmap();
		float density = context.getResources().getDisplayMetrics().density;
		Bitmap after = Bitmap.createScaledBitmap(raw, (int) (width * density + 0.5F), (int) (height * density + 0.5F), true);
		
		return new BitmapDrawable(after);
	}

	/**
	 * 销毁单例
	 */
	public static void dismiss() {
		// Dismisses the dialog, cancels its timer and drops the instance, so the next show()
		// rebuilds it on the Activity passed then.
		if (instance != null) {
			instance.destroyDialog();
			instance = null;
		}
	}

	/**
	 * 取消已安排的延时隐藏（hide 之后），对话框保持显示直到 dismiss
	 */
	public static synchronized void cancelPending() {
		if (instance != null) {
			synchronized (instance) {
				// The cancelled Timer drops its scheduled dismissal; the next scheduleDismiss
				// creates a fresh Timer.
				instance.dismissTimer.cancel();
			}
		}
	}

	/**
	 * 释放单例：下次 show 时在当前的 Activity 上重新创建，已安排的延时隐藏照常完成
	 */
	public static synchronized void release() {
		instance = null;
	}

	private void setCancelVisible(int mode) {
		if (mode == MODE_SHOW) {
			this.cancelLayout.setVisibility(View.VISIBLE);
		} else {
			this.cancelLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏
	 * @param context
	 */
	public static void hide(Context context) {
		
		if (instance != null) {
			instance.scheduleDismiss(context, DISMISS_DELAY_MS);
		}
		
	}

	private synchronized void scheduleDismiss(final Context context, int delay) {
		// Drops any earlier pending dismissal first, so repeated hide() calls restart the 700 ms
		// wait instead of stacking.
		dismissTimer.cancel();
		dismissTimer = new Timer();
		dismissTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Timer tasks run on a background thread, so the dismissal is posted to the
				// Activity's UI thread.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							if (dialog != null) {
								// For a finishing Activity nothing happens: the dialog is not
								// dismissed and showCount keeps its value.
								if (!activity.isFinishing()) {
									showCount = 0;
									dialog.dismiss();
								} 
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}, delay);
	}
	
	/**
	 * 显示
	 * @param context
	 * @param text 显示的文字
	 * @param listener 取消监听器
	 * @param mode 显示模式
	 */
	public static synchronized void show(Context context, String text, OnClickListener listener, int mode) {
		if (instance == null) {
			instance = new LoadingDialog(context);
		}
		// Runs on the existing instance even when a different Context is passed; the dialog stays
		// on the Activity it was created with.
		instance.display(context, text, listener,mode);
	}
	
	/**
	 * 以默认文字显示，不显示取消按钮
	 * @param context
	 */
	public static void show(Context context) {
		// 网页界面打开后 GlobalVars.context 为应用的上下文，对话框改在 SDK 界面所在的 Activity 上显示
		show(context instanceof Activity ? context : SdkContext.getInstance().getContext(), "正在加载...", null, MODE_HIDE);
	}
	
	private void startSpin(){
		// Pivots at the icon's centre (0.5 of its own size) and turns once every 800 ms, linearly
		// and forever.
		spinAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		spinAnimation.setDuration(800L);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setRepeatCount(Animation.INFINITE);
		refreshIcon.startAnimation(spinAnimation);
	}
	
	private synchronized void display(final Context context, String text, OnClickListener listener, int mode) {
		// Drops any pending timed dismissal, so a show right after hide keeps the dialog up.
		dismissTimer.cancel();
		try {
			if (this.dialog != null) {
				if (!activity.isFinishing()) {
					if (!this.dialog.isShowing()) {
						this.dialog.show();  
						// Restarts the spin each time the dialog is shown again.
						refreshIcon.startAnimation(spinAnimation);
						showCount ++;
						
						if (showCount == 1) {
							rootLayout.getBackground().setAlpha(BACKGROUND_ALPHA);
						}
						
					}
					
					// Mode and text are updated even when the dialog was already showing.
					setCancelVisible(mode);
					messageView.setText(text);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set outside the try, so the listener is replaced even if showing fails or the Activity
		// is finishing; passing null removes the previous one.
		this.cancelListener = listener;
	}

	private void destroyDialog() {
		if (this.dialog != null) {
			// dismiss() is skipped for a finishing Activity, but cancel() below still runs.
			if (activity == null || !activity.isFinishing()) {
				this.dialog.dismiss();
			}
			this.dialog.cancel();
			this.dialog = null;
		}
		if (dismissTimer != null) {
			dismissTimer.purge();
			dismissTimer.cancel();
		}
		
		
	}
}
