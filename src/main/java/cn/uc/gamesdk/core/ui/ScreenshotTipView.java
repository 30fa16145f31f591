/*
 * A toast-style panel on a nine-patch background that reports screenshot progress. It starts with
 * a capturing message; showSuccess() switches to a success message and reveals a share button.
 * showSharing() hides the button and, every 250 ms, adds one more dot (up to three) after a
 * sharing message. The animation's Timer runs on its own thread, so it updates the text through
 * GlobalVars.globalHandler. remove() stops the Timer and detaches the view through the
 * WindowManager of the construction context, so the view must have been added there.
 */
package cn.uc.gamesdk.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenshotTipView extends RelativeLayout{
	private static final String TAG = "ScreenshotTipView";
	
	private static final String DOT = ".";
	/**
	 * Cycles through empty, one, two and three dots, then resets to empty.
	 */
	private String dotSuffix = "";
	
	private Context context;
	
	private TextView messageView;
	private Button shareButton;
	
	private Timer animTimer;

	private String baseText;
	
	String bgImagePath = "conf/toast_bg.9.png";
	String btnImagePath = "conf/toast_btn.9.png";
	String btnPressImagePath = "conf/toast_btnpress.9.png";
	
	/**
	 * 
	 * @param context
	 */
	public ScreenshotTipView(Context context){
		super(context);
		init(context);
	}
	
	public ScreenshotTipView(Context context, AttributeSet attr){
		super(context, attr);
		init(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context){
		this.context = context;
		setBackgroundDrawable(DrawableUtil.getNinePatchDrawable(bgImagePath));
		
		LayoutParams textLp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		messageView = new TextView(context);
		messageView.setText("截图中...");
		
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(ScreenUtil.toTextSize(ScreenUtil.dipToPx(22), ScreenUtil.getDensity()));
		messageView.setGravity(Gravity.CENTER);
		messageView.setLayoutParams(textLp);
		
		// Button of 66 by 44 dip, vertically centred and kept 8 dip from the parent's right edge.
		LayoutParams btnLp = new LayoutParams(ScreenUtil.dipToPx(66), ScreenUtil.dipToPx(44));
		btnLp.rightMargin = ScreenUtil.dipToPx(8);
		btnLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnLp.addRule(RelativeLayout.CENTER_VERTICAL);
		btnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		shareButton = new Button(context);
		shareButton.setVisibility(GONE);
		shareButton.setText("分享");
		shareButton.setPadding(0, 0, 0, 0);
		shareButton.setTextColor(Color.WHITE);
		shareButton.setTextSize(ScreenUtil.toTextSize(ScreenUtil.dipToPx(18), ScreenUtil.getDensity()));
		shareButton.setGravity(Gravity.CENTER);
		shareButton.setBackgroundDrawable(DrawableUtil.getNinePatchDrawable(btnImagePath));
		shareButton.setLayoutParams(btnLp);
		// Swaps between pressed and normal nine-patches by hand, reading the file again on each
		// touch. Returning false lets the button still handle the touch, so its click listener
		// fires.
		shareButton.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					shareButton.setBackgroundDrawable(DrawableUtil.getNinePatchDrawable(btnPressImagePath));
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					shareButton.setBackgroundDrawable(DrawableUtil.getNinePatchDrawable(btnImagePath));
				}
				return false;
			}});
		
		addView(messageView);
		addView(shareButton);
	}
	
	/**
	 * 显示截图成功
	 */
	public void showSuccess(){
		messageView.setText("截图成功");
		shareButton.setVisibility(VISIBLE);
	}
	
	/**
	 * 设置分享监听器
	 * @param listener
	 */
	public void setShareListener(OnClickListener listener){
		shareButton.setOnClickListener(listener);
	}
	
	/**
	 * 显示分享中
	 */
	public void showSharing(){
		baseText = "分享中";
		shareButton.setVisibility(GONE);
		// %-6s pads with spaces to at least six characters, keeping the width steady as dots are
		// added. For example, two characters plus three dots become five characters and one space.
		messageView.setText(String.format("%-6s", baseText));
		// Only the first call starts the timer; later calls reset the text but reuse the running
		// animation.
		if(animTimer == null){
			animTimer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					// The TimerTask runs off the UI thread, so the text update is posted through
					// GlobalVars.globalHandler.
					GlobalVars.globalHandler.post(new Runnable(){

						@Override
						public void run() {
							if(dotSuffix.length() < 3){
								dotSuffix += DOT;
							}else{
								dotSuffix = "";
							}
							messageView.setText(String.format("%-6s", baseText + dotSuffix));
						}});
				}
			};
			
			animTimer.scheduleAtFixedRate(task, 250, 250);
		}
	}
	
	/**
	 * 移除view
	 */
	public void remove(){
		if(animTimer != null){
			// Stops the dot animation before the view is detached.
			animTimer.cancel();
		}
		if(context != null){
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// removeView requires this view to be attached to that WindowManager.
			manager.removeView(ScreenshotTipView.this);
		}
	}
}
