/*
 * Handles taps on floating-menu items by reading the MenuItem stored in the view's tag and
 * branching on its action key. The hide key asks for confirmation and then hides every floater.
 * The screenshot key shows the screenshot float button for the given activity, and any other key
 * opens an SDK page. Each tap also clears the menu state in SettingsStore, logs the item's stat
 * key and calls the MenuListener if one was given.
 */
package cn.uc.gamesdk.core.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.config.GameSdkFlags;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.control.SettingsStore;
import cn.uc.gamesdk.core.control.ScreenshotController;
import cn.uc.gamesdk.core.control.SdkLauncher;
import cn.uc.gamesdk.core.model.config.menu.MenuItem;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.core.floater.FloaterManager;
import cn.uc.gamesdk.core.log.Logger;

import java.util.Iterator;
import java.util.Map;

/**
 * <p/>
 * 悬浮菜单中按钮的点击事件，区分隐藏按钮
 */
public class FloatMenuClickListener implements View.OnClickListener {

	private MenuListener menuCallback;
	private static final String TAG = "FloatMenuClickListener";

	public static final String HIDDEN_KEY = "hidden";
	public static final String SCREENSHOT_KEY = "screenshot";
	private Activity activity;

	public FloatMenuClickListener(Activity activity, MenuListener callback) {
		menuCallback = callback;
		this.activity = activity;
	}

	// 隐藏所有悬浮菜单
	private synchronized void dismissAll() {
		// Sets the global floaterDisabled flag, hides each FloaterManager in the shared map and
		// then empties that map; the lock is only this listener.
		GameSdkFlags.floaterDisabled = true;
		Map<Activity, FloaterManager> floaterMap = GameSdkFlags.floaters;
		Iterator<Activity> ita = floaterMap.keySet().iterator();
		while (ita.hasNext()) {
			Activity activity = ita.next();
			FloaterManager floater = floaterMap.get(activity);
			floater.hide();
		}
		floaterMap.clear();
	}

	private void showHideDialog(Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage("菜单在下次启动游戏前不再显示\n");
		dialog.setTitle("提示");
		// Only the confirm button hides the floaters; cancel just closes the dialog.
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dismissAll();
				Logger.logEvent("hidden_dialog_sucess", "", "");

			}
		});

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		dialog.create().show();
	}

	private void launchSdk(final MenuItem menuItem) {

		// SDK_OPEN is sent at once and SDK_CLOSE from the callback given to SdkLauncher.prepare.
		// The page request reaches LoginGuard only when prepare returns true, with the action key
		// passed as both first and last argument.
		CpNotifier
				.notifyEvent(UCGameSDKStatusCode.SDK_OPEN, "SdkOpen");
		if (SdkLauncher.prepare(
				menuItem.getAction().getKey(), new UCCallbackListener<String>() {
					@Override
					public void callback(int code, String data) {
						CpNotifier.notifyEvent(UCGameSDKStatusCode.SDK_CLOSE,
								"SdkClose");
					}

				})) {
			LoginGuard.request(menuItem.getAction().getKey(), menuItem
					.getAction().getTarget(),
					menuItem.getAction().getExtra(), menuItem.getAction().getKey());
		}
	}

	private void openScreenshot() {
		ScreenshotController.showFloatButton(activity);
	}

	@Override
	public void onClick(View v) {
		SettingsStore.setState("menu",
				false);
		// The tag must be a MenuItem, as MenuView2 sets it on each item view.
		MenuItem menuItem = (MenuItem) v.getTag();

		String trackName = menuItem.getAction().getStatKey();
		String action = menuItem.getAction().getKey();
		if (HIDDEN_KEY.equals(action)) { // 隐藏操作
			showHideDialog(v.getContext());

		} else if (SCREENSHOT_KEY.equals(action)) { // 截图
			this.openScreenshot();
		} else { // 进入sdk子功能
			launchSdk(menuItem);
		}
		Logger.logEvent(trackName, "", "");
		// Runs right after the branch, so for hide it fires while the confirmation dialog is still
		// open.
		if (this.menuCallback != null) {
			menuCallback.onMenuAction();
		}
	}

}
