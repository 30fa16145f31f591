/*
 * Shows a draggable floating button in its own application window above an Activity, and opens a
 * popup menu beside it on tap. attach must run first: it builds the window params, loads the
 * config, creates the button, badge and popup, and registers a broadcast receiver that updates the
 * badge count. setFloaterVisible then adds, re-shows or hides the window, and hide tears
 * everything down on the main thread. The touch listener shares params, dragging and menuClosed
 * with these methods, snaps a dragged button to the nearest side edge and stores its position per
 * Activity class and orientation.
 */
package cn.uc.gamesdk.core.floater;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.config.GameSdkFlags;
import cn.uc.gamesdk.core.channel.PrefsUtil;
import cn.uc.gamesdk.core.control.SettingsStore;
import cn.uc.gamesdk.core.pay.config.ConfigLoader;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.floater.entity.FloaterConfig;
import cn.uc.gamesdk.core.model.config.menu.MenuItem;
import cn.uc.gamesdk.core.ui.DrawableUtil;
import cn.uc.gamesdk.core.ui.menu.FloatMenuClickListener;
import cn.uc.gamesdk.core.ui.menu.MenuListener;
import cn.uc.gamesdk.core.ui.menu.MenuView;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.List;

/**
 * 悬浮窗显示，拖动，点击，任务列表弹出、隐藏
 *
 */
public class FloaterManager {
	/** 日志标签 */
	private static final String TAG = "UcFloater";
	
	//Activity上下文，开发者传入
	private Activity activity = null;
	//WindowManager，用来显示悬浮窗和控制
	private WindowManager windowManager;

	//悬浮按钮
	private BubbleButton button;
	//悬浮球大小和位置控制
	private WindowManager.LayoutParams params;

	//宽，高
	private int buttonWidth;
	private int buttonHeight;
	//屏幕宽，高
	private int screenWidth;
	private int screenHeight;


	/**
	 * Preference keys for the saved position. computeLayoutParams builds them from the Activity
	 * class name and the current orientation, and savePosition reuses them.
	 */
	private String xKey;
	private String yKey;

	//LinearLayout，这里面只有Button
	private LinearLayout container = null;

	//是否显示
	private boolean visible = false;

	private ConfigLoader configProvider;
	private FloaterConfig config;

	//任务列表
	private PopupWindow popup = null;
	//自动装载任务view
	private MenuView menuView = null;
	//任务列表view
	private LinearLayout menuContainer = null;
	//任务列表关闭
	boolean menuClosed = true;
	//拖拽事件
	private int initialX;
	private int initialY;
	/**
	 * Set once a move passes touchSlop and cleared on ACTION_UP. While it is false, each event
	 * re-records initialX and initialY.
	 */
	private boolean dragging = false;//确保拖动时点击事件不被触发
	//任务列表最小滑动距离
	private int touchSlop;
	//位置
	private Point lastPosition = new Point();

	/**
	 * Re-reads the screen size and position keys, then fills the shared params with the saved
	 * position, falling back to a default. A valid x (0 to 100) picks the left edge below 50 and
	 * the right edge from 50 up. y is a percentage of screen height, so y=25 on a 2000 px screen
	 * gives 500. Values outside 0..100 fall back to the config's defaults, where x must exceed 50
	 * to pick the right edge. For other orientations the keys keep their previous values.
	 */
	private WindowManager.LayoutParams computeLayoutParams(double x, double y) {
		//恢复按钮正常状态的背景
		button.applyNormal();
		//动态获取当前屏幕大小
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		//横竖屏显示坐标不同用xKey，yKey区分
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			xKey = activity.getClass().getName() + "LANDSCAPE_X";
			yKey = activity.getClass().getName() + "LANDSCAPE_Y";
		} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			xKey = activity.getClass().getName() + "PORTRAIT_X";
			yKey = activity.getClass().getName() + "PORTRAIT_Y";
		}

		// 传入的比例有效时按其计算默认位置，否则使用配置中的比例
		int defaultX;
		if (x >= 0.0 && x <= 100.0) {
			defaultX = x >= 50.0 ? screenWidth : 0;
		} else {
			defaultX = config.getDefaultX() > 50.0 ? screenWidth : 0;
		}
		
		int defaultY;
		if (y >= 0.0 && y <= 100.0) {
			defaultY = (int) (screenHeight * y) / 100;
		} else {
			defaultY = (int) (config.getDefaultY() * screenHeight) / 100;
		}

		// 读取上次保存的位置
		int lastX = PrefsUtil.getInt(activity, xKey, defaultX);
		int lastY = PrefsUtil.getInt(activity, yKey, defaultY);

		params.x = lastX;
		params.y = lastY;

		return params;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableGpu(View view) {
		// isHardwareAccelerated and setLayerType exist only from API 11, so older devices return
		// early. The software layer is set only when the view is hardware accelerated.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

		try {
			if (view.isHardwareAccelerated()) {
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			//ignore any exception
			Logger.log(TAG, "disableGPU", "unknown", "", e, 2, AppConfig.moduleVersion);
		}
	}

	/**
	 * 接收气泡装载新数字的广播  装载气泡中的数字
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context,Intent intent  ) {
			int number;
			
			// A missing extra reads as 0, which clears the badge text and hides the badge.
			number = intent.getIntExtra("number", 0);
			Logger.debug(TAG, "receive broadcast","get broadcast:" + number);
			// The count is stored even while the menu is open. The badge is shown only when the
			// menu is closed, and the menu-closing paths show it later if text remains.
			button.setNumber( number );
			//判断当number大于0且任务列表处于关闭的状态时显示气泡
			if (number > 0 && menuClosed ) {
				button.showBubbleIfHasText();			
				} else if (number <= 0) {
				button.hideBubble();
				}
			}
	 };
	
	/**
	 * 注册接收广播
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( "uc.bubble.update.action" );
		// The receiver is registered on this Activity, and unregister removes it from the same
		// Activity; dismissFloater calls unregister.
		this.activity.registerReceiver( this.receiver, intentFilter );
	}
	
	/**
	 * 设置悬浮窗管理状态，包括点击，任务列表显示隐藏
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Touch coordinates from the last ACTION_DOWN, relative to the button; moves are measured
		// against them.
		float[] downPos = new float[] { 0f, 0f };
		long lastEventTime = System.currentTimeMillis();
		//这里监听onTouch事件
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			//获取触摸事件
			int action = event.getAction();
			// Before a drag starts, every event refreshes the start position, so touchSlop is
			// measured from where the window currently is.
			if (!dragging) {
				// 记录窗口起始位置
				initialX = params.x;
				initialY = params.y;
			}
			//x，y为当前的坐标
			float x = event.getX();
			float y = event.getY();
			
			switch (action) {
			// 按住屏幕
			case MotionEvent.ACTION_DOWN: {
				downPos[0] = x;
				downPos[1] = y;
				break;
			}

			// 放开屏幕
			case MotionEvent.ACTION_UP: {
				// 屏幕中线
				int screenHalf = screenWidth/2 - buttonWidth/2;
				// screenHalf is the window x at which the button's centre reaches mid-screen. For
				// example, a 1080 px screen and a 120 px button give 480.
				int curX = params.x;

				if (dragging) {
					// 吸附到屏幕左右边缘
					if (curX >= screenHalf) {
						params.x = screenWidth;
						params.y += (int) (y - downPos[1]);
					} else {
						params.x = 0;
						params.y += (int) (y - downPos[1]);
					}

					windowManager.updateViewLayout(container, params);
					lastPosition.x = params.x;
					lastPosition.y = params.y;
					// Only the final snapped position is saved, not the positions passed through
					// during the drag.
					savePosition();
					dragging = false;
				} else {
					//没有发生拖动，触发点击事件
					EventTracker.track("FLOATER_BUTTON_CLICKED");

					// The button's side chooses the menu side. On the right half the popup opens
					// to the left with the right background; on the left half it opens to the
					// right of the button.
					if (curX > (screenWidth / 2)) {
						//已经打开任务列表
						if (!menuClosed) {
							menuClosed = true;
							popup.dismiss();
							//显示气泡
							button.showBubbleIfHasText();
							//将背景设为正常状态的图片
							button.applyNormal();
							//修改任务列表状态为关闭
							SettingsStore.setState("menu", false);
						} else {//没打开任务列表
							menuClosed = false;
							//从资源文件中装载任务列表的图片
							menuContainer
									.setBackgroundDrawable(menuView.getRightBackground());
							//为任务列表填充
							menuContainer.setPadding(8, DrawableUtil.dpToPx(2), 16,
									DrawableUtil.dpToPx(2));
							
							// The popup is shifted left by an estimated menu width built from the
							// first item's dp width and spacing times the item count, plus fixed
							// paddings, so it ends near the button. With no items the popup is not
							// shown, but the badge is still hidden and the button still switches
							// to pressed.
							int xOffset = buttonWidth;
							//获取任务列表
							List<MenuItem> menuItems = menuView.getConfig().getItems();

							if (menuItems.size() > 0) {
								//计算：任务列表字段的偏移量
								int offset = (menuItems.size() - 1) * DrawableUtil.dpToPx(30) + xOffset;
								int gaps = menuItems.size() - 1;
								int spacing = menuItems.get(0).getSpacing();
								int offset2 = offset + DrawableUtil.dpToPx(menuItems.get(0).getWidth() + spacing) * gaps;
								int offset3 = menuItems.get(0).getSpacing() + 30;
								// The y offset of -buttonHeight lifts the popup from below the
								// anchor up to the button's top edge.
								xOffset = DrawableUtil.dpToPx(menuItems.get(0).getWidth() + offset3) + 24 - buttonWidth + offset2;
								//以button为锚点，在(xOffset * -1, -buttonHeight)处显示任务列表
								popup.showAsDropDown(button, xOffset * -1,
										-buttonHeight);
							}
							//隐藏气泡
							button.hideBubble();
							//将背景设为按下状态的图片
							button.applyPressed();
						}
					} else {
						if (!menuClosed) {
							menuClosed = true;
							popup.dismiss();
							button.showBubbleIfHasText();
							button.applyNormal();
							SettingsStore
									.setState("menu", false);
						} else {
							menuClosed = false;
							menuContainer
									.setBackgroundDrawable(menuView.getLeftBackground());
							menuContainer.setPadding(16, DrawableUtil.dpToPx(2), 8,
									DrawableUtil.dpToPx(2));
							int xOffset = buttonWidth;
							// On the left side the popup starts one button width to the right, so
							// it sits beside the button.
							popup.showAsDropDown(button, xOffset, -buttonHeight);
							button.hideBubble();
							button.applyPressed();
						}
					}
				}

				break;
			}
			
			//移动触摸事件
			case MotionEvent.ACTION_MOVE: {
				// Moves that arrive within 25 ms of the last handled one are ignored, which limits
				// window updates.
				long currTime = System.currentTimeMillis();

				//两次移动事件之间的间隔需大于25毫秒
				if (currTime - lastEventTime <= 25) {
					break;
				} else {
					lastEventTime = currTime;
				}

				//确定触摸的事件和触摸位置时，更新窗口的位置
				params.x = params.x + (int) (x - downPos[0]);
				// Event coordinates are relative to the button, which moves with the window, so x
				// minus downPos is how far the finger has drifted from its grip point.
				params.y += (int) (y - downPos[1]);

				if (!dragging) {
					// Passing touchSlop on either axis turns the gesture into a drag and closes
					// any open menu, so ACTION_UP will snap the button instead of treating it as a
					// click.
					if ((Math.abs(params.x - initialX) > touchSlop)
							|| (Math.abs(params.y - initialY) > touchSlop)) {
						dragging = true;
						menuClosed = true;
						popup.dismiss();
						button.applyNormal();
						windowManager.updateViewLayout(container, params);
					}
				} else {
					windowManager.updateViewLayout(container, params);
				}
				break;
			}
			default:
				break;
			}
			// 返回false，不拦截事件
			return false;
		}
	};

	/**
	 * 在没有调用hide之前，悬浮窗会一直显示
	 */
	public void setFloaterVisible(double x, double y,boolean showFloater) {

		// A global flag turns the floater off entirely, before any view is touched.
		if (GameSdkFlags.floaterDisabled) {
			return;
		}
		if (showFloater) {
			// When the floater is already shown, any open menu is closed and the window is placed
			// again, so a new x and y take effect.
			if (this.visible) {
				if (popup.isShowing()) {
					popup.dismiss();
					menuClosed = true;
				}
				WindowManager.LayoutParams params = computeLayoutParams(x, y);
				windowManager.updateViewLayout(container, params);
			} else {
				//设置为可见
				if (container.getVisibility() == View.GONE) {
					// A GONE container is still attached to the window manager, so it is only made
					// visible again, without recomputing its position. Adding the same view to the
					// window manager twice would throw.
					container.setVisibility(View.VISIBLE);
				} else {
					WindowManager.LayoutParams params = computeLayoutParams(x, y);
					//如果悬浮球是隐藏的，则增加悬浮球视图
					windowManager.addView(container, params);
				}
				visible = true;
			}
		} else {
			//标志位为可视时，隐藏悬浮球
			if (this.visible) {
				// Hiding keeps the view in the window; only its visibility changes.
				container.setVisibility(View.GONE);
				visible = false;
			}
		}
	}

	
	/**
	 * 模块的入口
	 * 初始化悬浮按钮，任务列表视图，广播，拖动，点击事件
	 * @param activity 开发者传入的Activity
	 */
	public void attach(Activity activity) {
		this.activity = activity;
		//获取全局上下文
		if (GlobalVars.context == null) {
			GlobalVars.context = activity.getApplicationContext();
		}

		//使用Activity来获取WindowManager
		this.windowManager = (WindowManager) this.activity
				.getSystemService(Context.WINDOW_SERVICE);

		//WindowManager.LayoutParams.TYPE_APPLICATION 应用窗口
		//FLAG_NOT_FOCUSABLE 悬浮窗不获取焦点
		//PixelFormat.TRANSLUCENT 半透明
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// TOP|LEFT gravity makes params.x and params.y offsets from the screen's top-left corner,
		// which the drag and snap arithmetic relies on.
		params.gravity = Gravity.TOP | Gravity.LEFT;

		configProvider = new ConfigLoader();
		// The config sets the button size, touch slop, images and badge style, so it must be
		// loaded before initViews.
		config = configProvider.load(this.activity);
		//确认滑动距离，滑动距离小于这个值即使手指移动了，也认为不移动
		touchSlop = DrawableUtil.dpToPx(config.getTouchSlop());
		
		//为每个MenuItem添加点击事件
		FloatMenuClickListener listener = new FloatMenuClickListener(
				activity, new MenuListener() {
					// Runs after a menu item is handled. It closes the popup and restores the
					// badge and normal background, as tapping the button to close does.
					@Override
					public void onMenuAction() {
						//如果页面还没关闭
						if (popup != null) {
							menuClosed = true;
							//隐藏
							popup.dismiss();
							button.showBubbleIfHasText();
							button.applyNormal();
							//重置
							SettingsStore.setState("menu", false);
						}
					}
				});

		menuView = new MenuView(this.activity, listener);
		//初始化ButtonItem和任务列表 Menuitem
		initViews();

		registerReceiver();
	}

	/**
	 * 隐藏悬浮球，恢复原来状态
	 */
	public synchronized void hide() {
		// Window views must be removed on the main thread, so calls from other threads are posted
		// to its Looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismissFloater();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					dismissFloater();
				}

			});
		}

	}

	private LinearLayout createMenuContainer() {
		LinearLayout   outer = new LinearLayout(this.activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		outer.setLayoutParams(lp);
		
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		outer.addView(this.menuView.getView(),	lp);

		return outer;
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		// The button size comes from the config in dp. buttonWidth and buttonHeight are also used
		// for snapping and for popup offsets.
		buttonWidth = DrawableUtil.dpToPx(config.getWidth());
		buttonHeight = DrawableUtil.dpToPx(config.getHeight());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth,
				buttonHeight);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		this.container = new LinearLayout(activity);
		this.container.setLayoutParams(new LinearLayout.LayoutParams(
				(ViewGroup.MarginLayoutParams) layoutParams));

		//创建悬浮球
		this.button = new BubbleButton(this.activity, config);
		this.button.setLayoutParams(lp);
		this.button.setOnTouchListener(touchListener);
		

		// The button must be inside container before the BubbleView is built with it as anchor,
		// because the badge wraps the button inside its current parent.
		this.container.addView(this.button);

		disableGpu(this.container);
		//新建一个气泡封装
		BubbleView bubbleView = new BubbleView(this.activity, this.button,
				config.getBubbleStyle());
		//在button中装载气泡控件
		this.button.setBubble(bubbleView);
		//装载气泡中的数字
		int menuNum = SettingsStore.getCount("menu");
		// The starting count comes from SettingsStore, and a positive count shows the badge at
		// once.
		this.button.setNumber(menuNum);
		
		if (menuNum > 0) {
			button.showBubbleIfHasText();
		}
		//装载任务列表的Container
		this.menuContainer = createMenuContainer();
		//popup的窗口长度和宽度都为包裹内容
		this.popup = new PopupWindow(this.menuContainer, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		menuView.refresh();
		this.popup.setOutsideTouchable(true);
		this.popup.setTouchable(true);
	}
	
	/**
	 * 隐藏悬浮球
	 */
	private void dismissFloater() {
		popup.dismiss();
		//判断悬浮球是否已添加到窗口
		if (this.visible || container.getVisibility() == View.GONE) {
			// The container is removed whether it was shown or only set GONE, since both states
			// mean it is still attached. container is then null until attach rebuilds it.
			this.windowManager.removeViewImmediate(this.container);
			this.container = null;
			this.visible = false;
		}
		unregister();
		menuView.destroy();
	}

	/**
	 * 保存悬浮球最后一次位置
	 */
	private void savePosition() {
		// Saved under the keys from the last computeLayoutParams call, so positions are kept
		// separately for each Activity class and orientation.
		PrefsUtil.putInt(activity, xKey, lastPosition.x);
		PrefsUtil.putInt(activity, yKey, lastPosition.y);
	}

    public void unregister(){
      this.activity.unregisterReceiver(this.receiver);
   }
}
