/*
 * Base for menu panels. The constructor stores the config, has the subclass build the menu, wraps
 * it in a MenuView2 with a click listener, and creates a Handler on the main looper. Messages to
 * that handler either select the item for a page's entry key and refresh, or just refresh, so
 * selection changes can be posted from any thread. destroy drops queued messages and detaches the
 * view.
 */
package cn.uc.gamesdk.core.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.gamesdk.core.model.config.menu.MenuConfig;
import cn.uc.gamesdk.core.model.ui.menu.PanelConfig;

import java.util.Map;

/**
 * 菜单面板的基类：由配置构建菜单（buildMenu），生成菜单视图，
 * 在主线程处理选中当前页面对应菜单项、刷新的消息
 */
public abstract class BasePanel {
	/** 消息：进入页面，obj 为 PanelConfig，选中其入口对应的菜单项 */
	public static final int MSG_SELECT_ENTRY = 2310691;
	/** 消息：刷新菜单项的选中状态 */
	public static final int MSG_REFRESH = 2310708;

	protected MenuConfig config;
	/** 构建后的菜单（菜单项和背景图） */
	protected MenuConfig builtMenu;
	protected MenuView2 menuView;
	private final Handler handler;

	public BasePanel(Context context, MenuConfig config) {
		// The context must be an Activity; any other Context fails this cast with
		// ClassCastException.
		this(context, config, new FloatMenuClickListener((Activity) context, config.getListener()));
	}

	protected BasePanel(Context context, MenuConfig config, View.OnClickListener itemClickListener) {
		this.config = config;
		// buildMenu runs inside this constructor, before a subclass's field initializers and
		// constructor body. It may use config, but not fields the subclass sets.
		this.builtMenu = buildMenu();
		this.menuView = new MenuView2(context, builtMenu, itemClickListener);
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_SELECT_ENTRY && msg.obj instanceof PanelConfig) {
					menuView.setSelectedKey(((PanelConfig) msg.obj).getEntryKey());
					refresh();
				} else if (msg.what == MSG_REFRESH) {
					refresh();
				}
			}
		};
	}

	/**
	 * 构建菜单
	 */
	protected abstract MenuConfig buildMenu();

	public MenuConfig getConfig() {
		return builtMenu;
	}

	public Handler getHandler() {
		return handler;
	}

	public View getView() {
		return menuView;
	}

	/**
	 * 按当前选中的入口更新各菜单项的选中状态
	 */
	public void refresh() {
		String selectedKey = menuView.getSelectedKey();
		for (Map.Entry<String, MenuItemView> entry : menuView.getItemViews().entrySet()) {
			// A null selected key matches no item, leaving all items unselected.
			entry.getValue().applySelection(entry.getKey().equals(selectedKey));
		}
	}

	/**
	 * 停止处理消息，并把菜单视图从所在的布局中移除
	 */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		if (menuView.getParent() instanceof ViewGroup) {
			((ViewGroup) menuView.getParent()).removeView(menuView);
		}
	}
}
