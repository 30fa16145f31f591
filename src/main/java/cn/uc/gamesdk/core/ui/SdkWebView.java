/*
 * Hosts the SDK's web pages and the native bars around them. The constructor and onNewIntent
 * either load a passed url directly or go through enterSdkUI, which stores the entry key, hash and
 * query from the bundle. In embedded mode it then picks a loading path from the UpdateController
 * download and unzip flags, or loads the entry at once for a new intent. Each non-blank page start
 * or finish reapplies orientation, runs queued runnables and looks up that url's UI config, which
 * drives the top bar title and buttons, the webview settings and bottom bar visibility. topBar()
 * must build the bar views before setUIConfig touches them, and finish() notifies the caller
 * according to uiBusiness and resets the shared GlobalVars flags.
 */
package cn.uc.gamesdk.core.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.common.BackgroundExecutor;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.control.NotificationController;
import cn.uc.gamesdk.core.control.SettingsStore;
import cn.uc.gamesdk.core.control.UploadLogCtrl;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.core.pay.config.UiConfigStore;
import cn.uc.gamesdk.core.pay.config.UpdateController;
import cn.uc.gamesdk.core.control.config.UrlFilter;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.ui.menu.PanelConfig;
import cn.uc.gamesdk.core.context.SdkContext;
import cn.uc.gamesdk.core.model.config.menu.MenuConfig;
import cn.uc.gamesdk.core.ui.menu.BasePanel;
import cn.uc.gamesdk.core.ui.menu.MenuListener;
import cn.uc.gamesdk.core.ui.menu.MenuPanel;
import cn.uc.gamesdk.core.util.PatternMatcher;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.service.CommonService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * SDK WebView
 */
public class SdkWebView extends WebBridge {
	private final static String TAG = "SdkWebView";

	public static final String LOADING_TEXT = "正在加载";
	public static final String UPDATING_TEXT = "正在更新";
	public static final String REX_ACTION = "rex_action";
	
	/**
	 * Values of the activity_work_type bundle int. Only WORK_TYPE_EMBEDDED builds the menu panel
	 * and loads entry pages; any other value, including the 0 that getInt returns for a missing
	 * key, skips both.
	 */
	public static final int WORK_TYPE_NORMAL = 1;
	public static final int WORK_TYPE_EMBEDDED = 2;
	
	
	/**
	 * Button action strings. backPage binds history-back, backGame exits the SDK, backToLogin adds
	 * an SDK exit or reload before the page is told; any other non-empty action is only forwarded
	 * to the page as a bridgeTopBtnClicked event.
	 */
	private static final String BACK_PAGE_KEY = "backPage";
	private static final String BACK_GAME_KEY = "backGame";
	private static final String BACK_TO_LOGIN_KEY = "backToLogin";
	/**
	 * View id given to the bottom bar view in bottomBar().
	 */
	private static final int BOTTOM_BAR_ID = 2296136;

	/**
	 * Created in topBar(). setUIConfig uses it without a null check, so config applied before
	 * topBar() throws, and the exception is caught and logged there.
	 */
	private TopBarButton backPageButton;
	private TopBarButton backGameButton = null;
	private TextView titleView = null;
	private View topBarLayout = null;
	private View bottomBarView = null;
	/**
	 * Read from the bundle in the constructor and again in enterSdkUI.
	 */
	private int workType;

	/**
	 * Entry state copied from the bundle by enterSdkUI. loadEntryUrl appends uiGetParams as the
	 * query and uiHash as a #! fragment.
	 */
	private String entryKey;
	private String uiBusiness;
	private String uiHash;
	private String uiGetParams;
	/**
	 * Created only in embedded mode, so it stays null otherwise; every use checks for null first.
	 */
	private MenuPanel bottomBarManager = null;
	/**
	 * Set from the topBarBtnBackPage config. While true, onUpdateWebviewHistory leaves the
	 * back-page button in whatever state the config gave it.
	 */
	private boolean visiblePersist = false;
	/**
	 * Decides in changeOrientation whether a url follows the device orientation or is forced to
	 * portrait.
	 */
	private UrlFilter urlFilter = new UrlFilter();
	/** 页面加载时需要执行的任务 */
	private ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();

	/**
	 * A null bundle is treated as empty. In embedded mode, each menu action queues
	 * clearBridgeHistory() to run on the next non-blank page start or finish.
	 */
	@SuppressWarnings("deprecation")
	public SdkWebView(Activity activity, Bundle bundle) {
		super(activity);
		Logger.debug(TAG,
				"onCreate",
				"soucepageinfo="
						+ CommonService.currentNativeSourcePageInfo);
		GlobalVars.context = getApplicationContext();

		if (bundle == null) {
			bundle = new Bundle();
		}
		// getInt yields 0 when the key is missing, which matches neither work type.
		workType = bundle.getInt("activity_work_type");
		if (workType == WORK_TYPE_EMBEDDED) {
			MenuConfig config = new MenuConfig(new MenuListener() {

				@Override
				public void onMenuAction() {
					pendingRunnables.add(new Runnable() {
						public void run() {
							clearBridgeHistory();
						}
					});
				}

			});

			bottomBarManager = new MenuPanel(getContext(), config);
		}

		String url = bundle.getString("url");
		String uiType = bundle.getString("uiBusiness");
		// Four business types with a non-empty url skip the entry lookup; forumTopicNew is
		// compared ignoring case and the others exactly. Example: tipsPage plus a url loads that
		// url as is, while tipsPage without a url goes to enterSdkUI.
		if (("uCharge".equals(uiType) || "tipsPage".equals(uiType) || "exPage"
				.equals(uiType)
				|| ("forumTopicNew").equalsIgnoreCase(uiType))
				&& StringUtils.isNotEmpty(url)) {
			/** 直接加载传入的url页面 */
			this.uiBusiness = uiType;
			loadUrl(url);
		} else {
			/** 加载内置页面 */
			enterSdkUI(bundle, false);
		}
	}

	/**
	 * 根据参数进入SDK界面
	 */
	private void enterSdkUI(Bundle bundle, boolean isNewIntent) {
		Logger.debug(TAG, "enterSdkUI", "isNewIntent=" + isNewIntent);

		// Both callers replace a null bundle with an empty one, so this branch is reached only if
		// enterSdkUI is called some other way.
		if (bundle == null) {
			this.entryKey = null;
			this.uiBusiness = null;
			return;
		}

		// The entry config is reloaded before any getEntryUrl call below reads it.
		RexConfCtrl.initUiHtmlEntryConf();
		// Cleared again in finish().
		GlobalVars.isSdkShowing = true;
		workType = bundle.getInt("activity_work_type");
		entryKey = bundle.getString("h5EntryKey");
		uiBusiness = bundle.getString("uiBusiness");
		uiHash = bundle.getString("uiHash");
		uiGetParams = bundle.getString("uiGetParams");

		// The panel's handler is told which entry, hash and params are selected, so the menu can
		// mark the current entry.
		if (bottomBarManager != null) {
			bottomBarManager.getHandler().sendMessage(
					Message.obtain(bottomBarManager.getHandler(),
							BasePanel.MSG_SELECT_ENTRY,
							new PanelConfig(entryKey, uiHash, uiGetParams)));
		}

		// Only embedded mode loads anything here; the normal mode only logs.
		if (workType == WORK_TYPE_EMBEDDED) {

			String url = RexConfCtrl.getEntryUrl(entryKey);
			changeOrientation(url);

			// A new intent loads the entry straight away and skips the download and unzip checks
			// that a first start goes through.
			if (isNewIntent) {
				loadEntryUrl(entryKey, null);
			} else {
				loadUIHtmlByEntryKey(bundle);
			}
		} else {
			Logger.debug(TAG, "onCreate", "soucepageinfo = "
					+ CommonService.currentNativeSourcePageInfo);
		}
	}

	/**
	 * 加载界面HTML入口
	 */
	private void loadEntryUrl(String entryKey, Bundle bundle) {
		// Example: entry url U, uiGetParams "a=1", uiHash "home" gives "U?a=1#!home"; null or
		// empty parts are left out.
		String url = RexConfCtrl.getEntryUrl(entryKey);
		if (uiGetParams != null && uiGetParams.length() > 0)
			url += "?" + uiGetParams;
		if (uiHash != null && uiHash.length() > 0)
			url += "#!" + uiHash;
		Logger.debug(TAG, "onCreate", "进入界面，界面入口key=" + entryKey + "，界面url=" + url);
		loadUrl(url);
	}

	/**
	 * 获取对应入口界面HTML，根据下载和解压状态选择加载方式。
	 */
	private void loadUIHtmlByEntryKey(Bundle bundle) {
		Logger.debug(TAG, "loadUIHtmlByEntryKey",
				"是否正在下载：" + UpdateController.downloadInProgress
						+ ", 下载使用的更新频率：" + UpdateController.updateFrequency);
		// Branches are tested in order. Downloading with updateFrequency 0 waits for download and
		// unzip; otherwise frequency 0 with no unzip running starts an unzip check; otherwise a
		// running unzip is waited on at any frequency; else the local entry loads at once.
		// Example: frequency 1, download running, no unzip gives an immediate local load.
		if (UpdateController.downloadInProgress && UpdateController.updateFrequency == 0) {
			/** 正在下载，等待下载解压完成后再加载本地界面 */
			loadAfterRexUpdate(bundle);
		} else if (UpdateController.updateFrequency == 0 && !UpdateController.unzipInProgress) {
			/** 检查解压，完成后加载本地界面 */
			checkRexUpdateAndLoad(bundle);
		} else if (UpdateController.unzipInProgress) {
			/** 如果正在解压，等待解压完成 */
			loadWhenUpdated(bundle);
		} else {
			/** 直接进入本地界面 */
			loadLocalEntry(bundle);
		}
	}


	/**
	 * 检查解压结果后加载入口界面
	 */
	private void checkRexUpdateAndLoad(final Bundle bundle) {
		// The key is captured now, so the callback loads this entry even if entryKey changes
		// before the unzip finishes.
		final String key = entryKey;
		String url = RexConfCtrl.getEntryUrl(key);
		initWebUI(url);
		//显示更新进度
		Message.obtain(mHandler, PROGRESS_UPDATE, 20)
				.sendToTarget();
		final SdkWebView self = this;
		UpdateController.startUnzip(
			new UCCallbackListener<String>() {
				public void callback(final int code, final String data) {
					// The flag is cleared for every result code, before the code is examined.
					UpdateController.unzipInProgress = false;
					switch (code) {
					// 解压检查完成
					case UCGameSDKStatusCode.SUCCESS:
						// The config is reloaded after unzipping, so loadEntryUrl reads the entry
						// url from the fresh config.
						RexConfCtrl.initUiHtmlEntryConf();
						Logger.debug(TAG,
								"loadUrlByH5EntryKeyAfterCheckRexUpdate",
								"检查解压/解压完成，进入页面");
						self.loadEntryUrl(key, bundle);
						break;

					// 解压失败，清空资源后进入页面
					case UCGameSDKStatusCode.FAIL:
						Logger.debug(
								TAG,
								"loadUrlByH5EntryKeyAfterCheckRexUpdate",
								"解压失败，清空资源，进入页面");
						// H5 is marked unavailable before the config is reloaded, so the reload
						// sees that flag; any other result code loads nothing.
						LoginConfig.setH5Available(false);
						RexConfCtrl.initUiHtmlEntryConf();
						self.loadEntryUrl(key, bundle);
						break;

					default:
						break;
					}
				}
			});
	}

	/**
	 * 根据url设置屏幕方向
	 * 
	 * @param url
	 */
	private void changeOrientation(String url) {
		Logger.debug(TAG, "orientChange", "url=" + url);
		// A url matched by the filter follows the current screen orientation; any other url, null
		// included, is forced to portrait.
		if (this.urlFilter.matches(url)) {
			if (ScreenUtil.isLandscape()) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	/**
	 * 等待解压完成后加载界面
	 */
	private void loadWhenUpdated(final Bundle bundle) {
		final String key = entryKey;
		String url = RexConfCtrl.getEntryUrl(key);
		initWebUI(url);
		Message.obtain(mHandler, PROGRESS_UPDATE, 20).sendToTarget();

		final SdkWebView self = this;
		// Whatever the result code, the callback clears the unzip flag, reloads the entry config
		// and loads the captured entry.
		UpdateController.setUnzipListener(new UCCallbackListener<String>() {
			public void callback(final int code, final String data) {
				UpdateController.unzipInProgress = false;

				RexConfCtrl.initUiHtmlEntryConf();
				self.loadEntryUrl(key, bundle);

			}
		});
	}

	private boolean isBlankUrl(String url) {
		// Blank pages skip orientation changes, queued runnables and the config lookup in the page
		// callbacks.
		return url == null || url.startsWith("about:blank");
	}

	/**
	 * 加载本地资源界面
	 */
	private void loadLocalEntry(Bundle bundle) {
		// Unlike the waiting paths, this posts no progress message and loads immediately.
		final String key = entryKey;
		String url = RexConfCtrl.getEntryUrl(key);
		initWebUI(url);
		loadEntryUrl(key, bundle);

	}

	/**
	 * 远程更新后进入本地界面
	 */
	private void loadAfterRexUpdate(final Bundle bundle) {
		final String key = entryKey;
		String url = RexConfCtrl.getEntryUrl(key);
		initWebUI(url);
		Message.obtain(mHandler, PROGRESS_UPDATE, 20)
				.sendToTarget();

		final SdkWebView self = this;
		// This callback loads the captured entry for any result code. It neither clears a flag nor
		// reloads the config itself.
		UpdateController
				.setDownloadAndUnzipListener(new UCCallbackListener<String>() {
					public void callback(final int code, final String data) {
						self.loadEntryUrl(key, bundle);

					}
				});
	}

	public void applyConfiguration(Configuration config) {

	}

	/**
	 * 保存全局状态
	 */
	public void saveState(Bundle outState) {
		// Paired with restoreState, which also resets the context and reloads SdkContext.
		GlobalVars.save(outState);
	}

	/**
	 * 根据菜单配置的url规则显示或隐藏底栏：匹配到规则时显示，否则隐藏
	 */
	public void checkBottomBarVisible(String url) {

		Logger.debug(TAG, "checkBottomBarVisible", "url = " + url);
		// A matched pattern sets isBarVisibleConfig to false, which shows the bar; no match hides
		// it, and empty patterns are skipped. Example: patterns ["", p] where p matches the page
		// url gives VISIBLE plus a panel refresh. An empty pattern list hides the bar without a
		// refresh.
		if (bottomBarManager != null) {
			// The url is first mapped through UiConfigStore.getMatchUrl, and the patterns are
			// tested against that result.
			String pageUrl = UiConfigStore.getMatchUrl(url);
			List<String> urlsPattern = bottomBarManager.getConfig().getUrlPatterns();

			boolean isBarVisibleSpecify = false;
			boolean isBarVisibleConfig = true;

			if (urlsPattern.size() != 0) {
				Logger.debug(TAG, "checkBottomBarVisible", "urlsPatternList = " + urlsPattern);
				for (String urlsPatternString : urlsPattern) {
					if (urlsPatternString.length() > 0) {
						isBarVisibleSpecify = PatternMatcher.matches(pageUrl, urlsPatternString);
						if (isBarVisibleSpecify) {
							Logger.debug(TAG, "checkBottomBarVisible", "matchUrl = " + pageUrl
									+ "  urlsPatternString = " + urlsPatternString);
							isBarVisibleConfig = false;
							break;
						}
					}
				}

				if (bottomBarView != null) {
					if (isBarVisibleConfig) {
						bottomBarView.setVisibility(View.GONE);
					} else {
						bottomBarView.setVisibility(View.VISIBLE);
					}
				}
				bottomBarManager.refresh();
			} else {
				if (bottomBarView != null) {
					bottomBarView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 读取url对应的界面配置并应用；isSync为false时在后台线程读取
	 */
	public void checkAndSetUIConfig(final String url, boolean isSync) {
		final SdkWebView self = this;
		// The async path does the lookup on a background thread and returns early on a null
		// config. It then applies the config on the UI thread because views are touched.
		if (!isSync) {
			BackgroundExecutor.execute(new Runnable() {
				public void run() {
					final JSONObject uiConfig = UiConfigStore.getUiConfig(url);
					Logger.debug(TAG, "checkAndSetUIConfig", "url = " + url
							+ ",uiConfig = "
							+ (uiConfig == null ? "" : uiConfig.toString()));
					if (uiConfig == null)
						return;
					runOnUiThread(new Runnable() {
						public void run() {
							self.setUIConfig(uiConfig);
							self.checkBottomBarVisible(url);
						}
					});
				}
			});
		} else {
			// The sync path does not check for null. A null config reaches setUIConfig, which
			// catches and logs the failure, and the bottom bar check still runs.
			JSONObject uiConfig = UiConfigStore.getUiConfig(url);
			Logger.debug(TAG, "checkAndSetUIConfig", "url = " + url + ",uiConfig = "
					+ (uiConfig == null ? "" : uiConfig.toString()));
			final JSONObject paramObj = uiConfig;
			runOnUiThread(new Runnable() {

				@SuppressWarnings("deprecation")
				public void run() {
					self.setUIConfig(paramObj);
					self.checkBottomBarVisible(url);
				}
			});
		}
	}

	/**
	 * 设置界面按钮
	 * 
	 * @param paramObj
	 */
	@SuppressWarnings({ "deprecation" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setUIConfig(JSONObject paramObj) {

		// Keys are applied in order: topBar, topBarBtnBackPage, topBarBtnBackGame, webview. Any
		// exception, such as an unparsable backgroundColor from Color.parseColor, stops the
		// remaining keys. Example: a bad color keeps the title and visibility already set but
		// skips all the button and webview settings.
		try {
			Logger.debug(TAG, "setUIConfig", "paramObj=" + paramObj);
			if (paramObj.has("topBar")) {
				JSONObject topBar = paramObj.optJSONObject("topBar");
				if (topBar.has("text")) {
					String textString = topBar.optString("text", "");
					titleView.setText(textString);
				}
				if (topBar.has("visible")) {
					if (topBar.optBoolean("visible")) {
						topBarLayout.setVisibility(View.VISIBLE);
					} else {
						topBarLayout.setVisibility(View.GONE);
					}
				}
				if (topBar.has("backgroundColor")) {
					String colorString = topBar.optString("backgroundColor", "");
					topBarLayout.setBackgroundColor(Color.parseColor(colorString));
				}
			}

			if (paramObj.has("topBarBtnBackPage")) {
				// 返回web历史按钮
				JSONObject topBar = paramObj.optJSONObject("topBarBtnBackPage");
				backPageButton.applyConfig(topBar);
				// Example: visible true, action backPage and no history disables the button, then
				// the widget-jump flag below enables it again.
				if (topBar.has("visible")) {
					// 配置决定是否可用
					boolean visible = topBar.optBoolean("visible");
					// 如果执行的是返回webview网页操作，并且webView网页无返回的历史
					// 则Button的Enable改为false
					if (visible && StringUtils.isEqual(BACK_PAGE_KEY,
							backPageButton.getAction()) && !hasBackHistory()) {
						backPageButton.setEnabled(false);
					} else {
						backPageButton.setEnabled(visible);
					}

					if (visible && StringUtils.isEqual(BACK_PAGE_KEY, backPageButton.getAction())
							&& GlobalVars.isJumpToH5FromWidget) {
						backPageButton.setEnabled(visible);
					}
				}
				// The button's final enabled state, not the raw visible value, decides whether web
				// history back is on. The system back key follows it only when visiblePersist is
				// true. btnAction is rebound only when visible is also present.
				if (topBar.has("visible")) {
					// 配置决定是否可用
					boolean enabled = backPageButton.isEnabled();
					// 网页返回历史功能是否可用
					super.setBackHistroyEnable(enabled);
					if (topBar.has("visiblePersist")) {
						this.visiblePersist = topBar.optBoolean("visiblePersist");
						// 系统返回键可用
						if (visiblePersist) {
							super.setKeyboardBackExitEnable(enabled);
						}
					}
					if (topBar.has("btnAction")) {
						bindBackPageButton(topBar.optString("btnAction"));
					}
				}
			}

			if (paramObj.has("topBarBtnBackGame")) {
				JSONObject topBar = paramObj.optJSONObject("topBarBtnBackGame");
				backGameButton.applyConfig(topBar);
				if (topBar.has("btnAction")) {
					bindBackGameButton(topBar.optString("btnAction"));
				}
				// Here the raw visible value becomes the enabled state directly, with no history
				// check.
				if (topBar.has("visible")) {
					// 配置决定是否可用
					boolean enabled = topBar.optBoolean("visible");
					backGameButton.setEnabled(enabled);
				}
			}

			if (paramObj.has("webview")) {
				JSONObject webView = paramObj.optJSONObject("webview");
				if (this.webView != null) {
					this.webView.setConfig(webView);
				}
			}

		} catch (Exception e) {
			Logger.error(TAG, "setUIConfig", "setUIConfig出现异常", e);
		}

	}

	/**
	 * 恢复全局状态
	 */
	public void restoreState(Bundle inState) {
		GlobalVars.restore(inState);
		// The context is set from this instance after GlobalVars.restore, and SdkContext is then
		// reloaded.
		GlobalVars.context = getApplicationContext();
		SdkContext.getInstance().reload();
	}

	/**
	 * backGame flushes logs and exits the SDK unless an entry is in progress. Another non-empty
	 * action fires bridgeTopBtnClicked with that action. A null or empty action leaves the current
	 * listener in place.
	 */
	public void bindBackGameButton(String action) {
		if (BACK_GAME_KEY.equals(action)) {
			// 顶栏‘返回游戏’按钮的点击
			this.backGameButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.flush();
					if (!UiEntryState.isEntering()) {
						GlobalVars.isInLogining = false;
						SdkContext.getInstance().exit();
					}
				}
			});
		} else if (StringUtils.isNotEmpty(action)) {
			// 其他动作通知页面处理
			final SdkWebView self = this;
			this.backGameButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The click-time getAction() is checked, not the bound action. With the
					// widget-jump flag, backToLogin reloads SdkContext before the event is fired.
					if (StringUtils.isEqual(
							BACK_TO_LOGIN_KEY, backGameButton.getAction()) && GlobalVars.isJumpToH5FromWidget) {
						SdkContext.getInstance().reload();
					} 
					self.loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { "
							+ "action : '" + action + "', }); }catch(e){console.log(e);};");
				}
			});
		}
	}

	@Override
	protected boolean backAction(int keyCode, KeyEvent event) {
		// When the key is not consumed, the SDK exits for widget-launched pages, for
		// game_not_open, and for the five listed entry keys; other pages only return the result.
		boolean back = onKeyDown(keyCode, event);
		if (GlobalVars.isJumpToH5FromWidget || "game_not_open".equals(uiBusiness)) {
			if (!back)
				SdkContext.getInstance().exit();
		} else if (StringUtils.isEqual(entryKey, "user_center")
				|| StringUtils.isEqual(entryKey, "codecenter")
				|| StringUtils.isEqual(entryKey, "bbs")
				|| StringUtils.isEqual(entryKey, "feedback")
				|| StringUtils.isEqual(entryKey, "strategy")) {
			if (!back)
				SdkContext.getInstance().exit();
		}
		return back;
	}

	@Override
	public boolean backHistory() {
		// If the base class has no history to go back to, the SDK exits only for widget-launched
		// pages, and false is returned either way.
		if (super.backHistory()) {
			return true;
		}
		boolean result = false;
		// 如果是返回历史无效，则作用于整个SDK
		if (GlobalVars.isJumpToH5FromWidget) {
			SdkContext.getInstance().exit();
		}
		return result;
	}

	@Override
	protected View bottomBar() {
		// In embedded mode the panel is built here if missing, with a default config. It starts
		// GONE until checkBottomBarVisible runs, and a refresh is queued. Otherwise the field is
		// returned as is, which stays null when no embedded bar was ever built.
		if (workType == WORK_TYPE_EMBEDDED) {
			if (bottomBarManager == null)
				bottomBarManager = new MenuPanel(getContext(), new MenuConfig());
			bottomBarView = bottomBarManager.getView();
			bottomBarView.setId(BOTTOM_BAR_ID);
			bottomBarView.setVisibility(View.GONE);
			bottomBarManager.getHandler()
					.sendEmptyMessage(BasePanel.MSG_REFRESH);
		}
		return bottomBarView;
	}

	/**
	 * backPage flushes logs and goes back in history. With other actions, backToLogin plus the
	 * widget flag exits the SDK, and the JS event is still fired afterwards.
	 */
	public void bindBackPageButton(String action) {
		if (BACK_PAGE_KEY.equals(action)) {
			this.backPageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.flush();
					backHistory();
				}
			});
		} else if (StringUtils.isNotEmpty(action)) {
			final SdkWebView self = this;
			this.backPageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (StringUtils.isEqual(BACK_TO_LOGIN_KEY, backPageButton.getAction()) && GlobalVars.isJumpToH5FromWidget) {
						SdkContext.getInstance().exit();
					}
					self.loadUrl("javascript:try{bridge.fireDocumentEvent('bridgeTopBtnClicked', { "
									+ "action : '"
									+ action
									+ "', }); }catch(e){console.log(e);};");
				}
			});
		}
	}

	@Override
	public void finish() {
		// Steps run in order: the view is removed, the entry state is reset, the caller is
		// notified, logs are flushed, closed and uploaded, then the globals are cleared.
		// Notification takes the first matching branch. Example: uiBusiness pay with
		// isAlphaOrNotOpen true reports LOGIN_EXIT, not a pay result. A null uiBusiness reaches
		// notifyBusinessError with null.
		super.finish();
		if (isShowing()) {
			removeView();
		}
		GlobalVars.isJumpToH5FromWidget = false;
		UiEntryState.reset();
		UiEntryState.refresh();
		if ("login".equals(uiBusiness)) {
			CpNotifier.notifyResult(UCGameSDKStatusCode.LOGIN_EXIT,
					"登录退出");

		} else if ("alpha_code".equals(uiBusiness)) {
			CpNotifier.notifyResult(UCGameSDKStatusCode.LOGIN_EXIT,
					"登录退出");
		} else if ("game_not_open".equals(uiBusiness) || GlobalVars.isAlphaOrNotOpen) {
			CpNotifier.notifyResult(UCGameSDKStatusCode.LOGIN_EXIT,
					"登录退出");
		} else if ("bindGuest".equals(uiBusiness)) {
			CpNotifier.notifyBindGuest(
					UCGameSDKStatusCode.BIND_EXIT,
					"激活绑定退出", GlobalVars.bindResult);
		} else if ("pay".equals(uiBusiness)) {
			CpNotifier.notifyPayResult(UCGameSDKStatusCode.PAY_USER_EXIT,
					null);
		} else if ("userCenter".equals(uiBusiness)) {
			CpNotifier.notifyUserCenterError(0, "");
		} else if ("uCharge".equals(uiBusiness)) {
			CpNotifier.notifyUPointCharge(UCGameSDKStatusCode.SDK_CLOSE, "将要返回游戏界面");
		} else if ("tipsPage".equals(uiBusiness)) {
			NotificationController.close();
		} else {
			CpNotifier.notifyBusinessError(uiBusiness, 0, "界面退出");
		}
		// Cleared only after the notify chain above has read it.
		GlobalVars.isAlphaOrNotOpen = false;
		CpNotifier.reset();

		CpNotifier.reset();
		// 记录日志部分
		Logger.flush();
		Logger.close();
		UploadLogCtrl.startUploadThread();

		CommonService.currentNativeSourcePageInfo = null;
		GlobalVars.isSdkShowing = false;
		this.entryKey = null;
		// Runs after isSdkShowing is cleared, and checks the unzip asynchronously.
		UpdateController.asyncCheckUnzip();
		// 置空登录界面配置
		LoginConfig.clear();
	}

	@Override
	public void onDestroy() {
		// A tipsPage notification is closed here as well as in finish(); the base class is
		// destroyed last.
		spinnerStop();
		LoadingDialog.dismiss();

		SettingsStore.setState("menu", false);

		if (bottomBarManager != null) {
			bottomBarManager.destroy();
		}
		
		if ("tipsPage".equals(this.uiBusiness)) {
			NotificationController.close();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs are flushed on back before the base class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.flush();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {

		Logger.debug(TAG, "onNewIntent", " 当activiy已经存在的时候 enterSdkUI ");
		// The bundle comes from the data extra, and the same direct-url rule as the constructor
		// applies. Otherwise enterSdkUI runs with isNewIntent true.
		Bundle bundle = intent.getBundleExtra("data");
		if (bundle == null) {
			bundle = new Bundle();
		}
		String url = bundle.getString("url");
		String uiType = bundle.getString("uiBusiness");
		if (("uCharge".equals(uiType) || "tipsPage".equals(uiType) || "exPage".equals(uiType) ||
				("forumTopicNew").equalsIgnoreCase(uiType))
				&& StringUtils.isNotEmpty(url)) {
			this.uiBusiness = uiType;
			loadUrl(url);
		} else {
			enterSdkUI(bundle, true);
		}
	}

	@Override
	public void onPageFinished(final String url) {
		Logger.debug(TAG, "onPageFinished", "url = " + url);

		// The entry state is reset on every page finish, blank pages included.
		UiEntryState.reset();
		UiEntryState.refresh();

		if (!isBlankUrl(url)) {
			// 界面在页面累加跳转的时候 有横屏、竖屏变换
			changeOrientation(url);

			// Queued runnables run here and are cleared, so each one runs at most once per finish.
			for (Runnable runnable : pendingRunnables) {
				runnable.run();
			}
			pendingRunnables.clear();
			Logger.debug(TAG, "onPageFinished", "url = " + url);
			checkAndSetUIConfig(url, false);

			// The visibility is read before the async config for this url is applied, so the page
			// is told the state left by the previous config.
			if (topBarLayout != null) {
				if (topBarLayout.getVisibility() == View.GONE) {
					// there is not top bar
					loadUrl("javascript:try{bridge.fireDocumentEvent('topBarChanged', { "
							+ "visible : false, "
							+ "}); "
							+ "}catch(e){console.log(e);};");
				} else {
					loadUrl("javascript:try{bridge.fireDocumentEvent('topBarChanged', { "
							+ "visible : true, " + "}); " + "}catch(e){console.log(e);};");
				}
			}

			// 找回密码页面
			if ("forget_pwd".equals(entryKey)) {
				if (url.startsWith("http:")) {
					if (url.indexOf("findPasswd.html") >= 0) {
						if (url.indexOf("#") < 0) {
							clearBridgeHistory();
						}
					}
				}
				super.onPageFinished(url);
			}
		}
	}

	@Override
	public void onPageStarted(String url) {
		super.onPageStarted(url);

		UiEntryState.reset();
		UiEntryState.refresh();

		if (!isBlankUrl(url)) {
			// 界面在页面累加跳转的时候 有横屏、竖屏变换
			changeOrientation(url);
			// Runnables run here but are not cleared, so a queued runnable runs again at page
			// finish, which then clears it.
			for (Runnable runnable : pendingRunnables) {
				runnable.run();
			}
			checkAndSetUIConfig(url, false);
		}
	}

	@Override
	public synchronized void onUpdateWebviewHistory() {
		// Skipped when the bar is not built or visiblePersist holds. The back-page button is
		// enabled only when there is history and the back-game button is enabled. Example: history
		// present but back-game disabled leaves back-page disabled.
		if (backPageButton != null && !visiblePersist) {
			final SdkWebView self = this;
			runOnUiThread(new Runnable() {
				public void run() {
					boolean canGoBack = self.hasBackHistory();
					self.setBackHistroyEnable(canGoBack);
					if (canGoBack && backGameButton.isEnabled()) {
						backPageButton.setEnabled(true);
					} else {
						// 上一页失效
						backPageButton.setEnabled(false);
					}
				}
			});
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected View topBar(String url) {

		// The bar is 37 dp high on a fixed dark background, and Build.VERSION.SDK is parsed as an
		// int to choose the layout rules. Above 3, the buttons are centred vertically; otherwise
		// fixed top margins are used.
		String backColor = "#2C2C2C";
		int bgColor = Color.parseColor(backColor);
		int topBarHeight = ScreenUtil.dipToPx(37);

		RelativeLayout topBarView = new RelativeLayout(activity);
		topBarView.setBackgroundColor(bgColor);

		/* 设置topBar 左按钮 */
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		if (Integer.valueOf(Build.VERSION.SDK) > 3) {
			layoutParams.setMargins(13, 0, 0, 0);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
		} else {
			layoutParams.setMargins(13, 9, 0, 0);
		}
		backPageButton = new TopBarButton(activity);
		backPageButton.setText("后退");
		backPageButton.setHeight(topBarHeight);
		backPageButton.setEnabled(false);
		backPageButton.setContentHeight(topBarHeight - 10);

		bindBackPageButton(BACK_PAGE_KEY);

		// 扩大回退区域
		topBarView.post(new Runnable() {
			public void run() {
				Rect bounds = new Rect(0, 0, ScreenUtil.dipToPx(100), ScreenUtil.dipToPx(44));
				topBarView.setTouchDelegate(new TouchDelegate(
						bounds, backPageButton));

			}
		});

		topBarView.addView(backPageButton, layoutParams);

		/* 设置topBar 右按钮 */
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		if (Integer.parseInt(Build.VERSION.SDK) > 3) {
			layoutParams.setMargins(0, 0, 13, 0);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
		} else {
			layoutParams.setMargins(0, 5, 13, 0);
		}

		backGameButton = new TopBarButton(activity);
		backGameButton.setText("返回游戏");

		// 重置btn默认行为
		bindBackGameButton(BACK_GAME_KEY);

		JSONObject pageObject = CommonService.currentNativeSourcePageInfo;
		if (pageObject != null) {
			// optString gives an empty title when pageTitle is missing, leaving just the prefix.
			backGameButton.setText("返回" + pageObject.optString("pageTitle"));
		}
		backGameButton.setHeight(topBarHeight);
		topBarView.addView(backGameButton, layoutParams);

		/* 设置topBar 标题 */
		int verticalPadding = ScreenUtil.dipToPx(3);
		titleView = new TextView(activity);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setText("乐玩");
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setPadding(0, verticalPadding, 0, verticalPadding);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		if (Integer.parseInt(Build.VERSION.SDK) > 3) {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);
		} else {
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			layoutParams.setMargins(0, 5, 0, 0);
		}
		// CENTER_IN_PARENT is added after the branch, so it applies at every API level; the
		// low-API branch only adds horizontal centring and a top margin.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		topBarView.addView(titleView, layoutParams);

		this.topBarLayout = topBarView;
		// The bar starts hidden and is shown only by a topBar visible config.
		this.topBarLayout.setVisibility(View.GONE);
		// Runs after the bar views and topBarLayout are assigned, because setUIConfig uses them.
		// The config is read on this thread, not in the background.
		checkAndSetUIConfig(url, true);
		return topBarLayout;

	}
}
