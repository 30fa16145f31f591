/*
 * Base of the login screen controllers. It keeps a list of opened pages, a current page and one
 * lazily created Dialog whose FrameLayout root shows the current page centred. loadPage picks or
 * creates the current page. refreshPage puts that page into the dialog and sizes the window from
 * its WidgetLayoutConfig. clearPage and restoreLayout hide and reshow the dialog, dismiss drops
 * it, and close empties the page list. Calls that touch views are moved onto the main looper
 * through handler.
 */
package cn.uc.gamesdk.core.ui.widget.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.LoadingDialog;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.ui.view.account.config.WidgetLayoutConfig;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.core.util.StringUtils;

import java.util.ArrayList;

/**
 * 登录控件各界面控制器（UC号登录、手机号登录、注册、修改密码）的基类。
 * 控制器在游戏的 Activity 上用一个对话框显示当前页面，并保存已打开页面的栈，返回键逐级返回。
 * handler 的消息 1 显示加载框，消息 2 隐藏加载框。
 */
public abstract class BaseLoginCtrl {

	private static final String TAG = "BaseLoginCtrl";

	protected Activity activity;

	/**
	 * Bound to the main looper, so the Runnables that refreshPage and runOnUiThread post to it run
	 * on the UI thread.
	 */
	protected Handler handler;

	/** 当前显示的页面 */
	protected BaseWidget currentWidget;

	/** 已打开的页面，栈顶为最后打开的 */
	private final ArrayList<BaseWidget> widgets = new ArrayList<BaseWidget>();

	/**
	 * Created on the first refreshPage that has a page and set back to null by dismiss; clearPage
	 * only hides it.
	 */
	private Dialog dialog;

	/** 对话框的内容，居中放置当前页面 */
	private FrameLayout root;

	public BaseLoginCtrl(Activity activity) {
		this.activity = activity;
		this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					LoadingDialog.show(BaseLoginCtrl.this.activity);
					break;
				case 2:
					LoadingDialog.dismiss();
					break;
				default:
					break;
				}
				// Returning false lets the Handler fall through to its own handleMessage, which
				// does nothing for a plain Handler.
				return false;
			}
		});
	}

	/**
	 * 构建本控制器各页面共用的布局配置
	 */
	protected abstract LayoutConfig buildLayout();

	/**
	 * 创建某类型的页面
	 */
	public abstract BaseWidget createPage(int type);

	/**
	 * 打开某类型的页面作为当前页面：当前页面已是该类型时沿用
	 * @return 当前控制器
	 */
	public BaseLoginCtrl loadPage(int type) {
		// Pages are compared by type only. Asking again for the current type keeps the same page
		// instance and adds nothing, while any other type creates a new page and appends it to the
		// list.
		if (currentWidget == null || currentWidget.getWidgetType() != type) {
			currentWidget = getPage(type);
		}
		return this;
	}

	/**
	 * 创建某类型的页面并压入页面栈
	 */
	public BaseWidget getPage(int type) {
		BaseWidget widget = createPage(type);
		// The list grows with every new page and shrinks only through removeWidget or close, so a
		// type opened twice appears twice.
		widgets.add(widget);
		return widget;
	}

	/**
	 * 当前页面之下的页面，当前页面已在栈底时返回 null
	 */
	public BaseWidget getPreviousWidget() {
		// indexOf finds the first occurrence and returns -1 if the current page is not in the
		// list, for example after removeWidget; both -1 and 0 give null. With pages [A, B, C] and
		// C current, the result is B.
		int index = widgets.indexOf(currentWidget);
		return index > 0 ? widgets.get(index - 1) : null;
	}

	public void removeWidget(BaseWidget widget) {
		widgets.remove(widget);
	}

	/**
	 * 在对话框中显示当前页面
	 * @return 有页面可显示时返回 true
	 */
	public synchronized boolean refreshPage() {
		// Off the main thread, the call reposts itself to the main looper and returns true at
		// once, before it knows whether a page exists.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshPage();
				}
			});
			return true;
		}
		if (currentWidget == null) {
			Logger.debug(TAG, "refreshPage", "没有可显示的页面");
			return false;
		}
		// The dialog is built once per controller with no title and as not cancelable, so the back
		// key does not close it by itself. The same root is reused for every page.
		if (dialog == null) {
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			root = new FrameLayout(activity);
			dialog.setContentView(root);
		}
		// A view can have only one parent, so the page is detached from its old parent before
		// being added to root; addView would throw otherwise.
		ViewGroup parent = (ViewGroup) currentWidget.getParent();
		if (parent != null) {
			parent.removeView(currentWidget);
		}
		// Clearing root leaves only the current page in the dialog.
		root.removeAllViews();
		root.addView(currentWidget, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		dialog.show();
		// 界面的尺寸和背景（空时透明）
		Window window = dialog.getWindow();
		// The background is reset to transparent every time, so a previous page's background does
		// not remain when this page sets none.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Pages whose config is a plain LayoutConfig keep the transparent background and the
		// window's current size.
		if (currentWidget.getConfig() instanceof WidgetLayoutConfig) {
			WidgetLayoutConfig config = (WidgetLayoutConfig) currentWidget.getConfig();
			if (StringUtils.isNotEmpty(config.layoutBackground)) {
				window.setBackgroundDrawable(WidgetDrawableUtil.loadDrawable(activity, config.layoutBackground));
			}
			// The values are pixels only once update has run on the config. Negative values such
			// as MATCH_PARENT are passed through as they are.
			window.setLayout(config.layoutWidth, config.layoutHeight);
		}
		return true;
	}

	/**
	 * 收起键盘并隐藏对话框，之后可用 restoreLayout 恢复
	 */
	public void clearPage() {
		// Hiding keeps the dialog and its views so restoreLayout can show them again. The dialog
		// field is read when the Runnable runs, not when clearPage is called.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					// The keyboard is closed using the dialog window's token, since the input
					// focus lives in that window.
					imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
					dialog.hide();
				}
			}
		});
	}

	/**
	 * 恢复显示被 clearPage 隐藏的对话框
	 */
	public void restoreLayout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * 关闭对话框
	 */
	public void dismiss() {
		// After this, the next refreshPage creates a new dialog and root. The page list and
		// current page are kept; close drops them.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
			root = null;
		}
	}

	/**
	 * 清空页面栈
	 */
	public void close() {
		// Does not touch the dialog, which is why LayoutManager.reset calls dismiss before close.
		widgets.clear();
		currentWidget = null;
	}

	/**
	 * 界面操作在主线程执行：已在主线程时立即执行，否则交给 handler
	 */
	private void runOnUiThread(Runnable action) {
		// Unlike refreshPage, the action runs synchronously when the caller is already on the main
		// thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			handler.post(action);
		}
	}

	/**
	 * LayoutManager compares this with the requesting Activity to decide whether to rebuild the
	 * controller.
	 */
	public Activity getActivity() {
		return activity;
	}
}
