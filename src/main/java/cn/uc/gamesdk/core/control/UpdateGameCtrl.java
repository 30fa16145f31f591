/*
 * Drives the in-game update prompt: showNewVersionDialog opens a dialog whose buttons run one of
 * the OnClickListener fields, and choosing to update goes to handleUpdateChoice. That method
 * either starts an AppDownloader download reported through downloadCallback, or falls back to
 * opening the package URL. Download errors return through updateErrorCallback, which shows a retry
 * or exit dialog wired to the same listeners. At every step the forceUpdate flag picks between
 * exiting the app and returning -2 to the stored callback. setApkPath, setForceUpdate and
 * setCallback must be called before the dialog is shown, because the listeners read those fields
 * when clicked.
 */
package cn.uc.gamesdk.core.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.channel.PackParamIni;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.context.SdkContext;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.login2.CheckUpdateData;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.CommonCtrl;
import cn.uc.gamesdk.core.util.StorageUtil;
import cn.uc.gamesdk.core.download2.AppDownloader;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

/**
 * 处理游戏更新相关的业务逻辑
 * 
 */
public class UpdateGameCtrl {

	private static final String TAG = "UpdateGameCtrl";
	private String apkPath;//apk下载路径
	private boolean forceUpdate = false;//是否强制更新
	private UniversalCallback<String> callback = null;//回调
	/**
	 * Activity that dialogs are built on. showDialog caches it the first time a dialog is shown,
	 * so later calls to runWithActivity use it directly instead of requesting a new one.
	 */
	private Activity activity = null;
	private AppDownloader updater = null;
	
	private static final String TITLE = "提示";//统一提示的title
	
	private static final String CANCEL_EXIT_MESSAGE = "取消下载并退出游戏?";
	private static final String CANCEL_RETURN_MESSAGE = "取消下载并回到游戏?";
	private static final String YES = "是";
	private static final String NO = "否";
	
	private static final String EXIT_PROMPT_MESSAGE = "请退出游戏，安装升级包后重新进入";
	
	private static final String EXIT_GAME = "退出游戏";
	private static final String RETRY = "重试";
	private static final String LATER_UPDATE = "稍后更新";
	private static final String UPDATE_NOW = "立即更新";
	
	private static final String INSTALL_UPGRADE_MESSAGE = "请安装升级包后重新进入游戏";
	private static final String NO_STORAGE_MESSAGE = "未找到存储卡，请启用后重试";
	private static final String NEW_VERSION_FOUND = "发现新版本";
	
	/**
	 * 强制更新时dialog的按钮监听，取消则退出游戏
	 */
	private final OnClickListener exitListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Every dialog that uses this listener labels its negative button as exit. That button
			// closes the dialog, reports it dismissed, stops the downloader timer and exits the
			// app. The positive button (update now or retry) reruns handleUpdateChoice with this
			// dialog.
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					SdkContext.getInstance().notifyUpdateDismissed();
					updater.cancelTimer();
					StorageUtil.exitApp("", 1, false);
					break;
				case DialogInterface.BUTTON_POSITIVE:
					handleUpdateChoice(dialog);
					break;
				default:
					break;
			}
		}			
	};
	
	/**
	 * Non-forced counterpart of exitListener. Every dialog using it labels its negative button as
	 * later. That button closes the dialog, stops the timer and reports -2 with an empty string to
	 * the callback, leaving the game running. The positive button reruns handleUpdateChoice.
	 */
	private final OnClickListener laterListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					SdkContext.getInstance().notifyUpdateDismissed();
					updater.cancelTimer();
					if (callback != null) {
						callback.callback(-2, "");
					}
					break;
				case DialogInterface.BUTTON_POSITIVE:					
					handleUpdateChoice(dialog);
					break;
				default:
					break;
			}
				
		}			
	};
	
	/**
	 * Used only for the prompt shown when no download manager is available in a non-forced update.
	 * Both buttons first close the dialog, report it dismissed and stop the timer. Then negative
	 * (exit) ends the app and positive (later) reports -2 to the callback.
	 */
	private final OnClickListener installListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			SdkContext.getInstance().notifyUpdateDismissed();
			updater.cancelTimer();
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					StorageUtil.exitApp("", 1, false);
					break;
				case DialogInterface.BUTTON_POSITIVE:
					if (callback != null) {
						callback.callback(-2, "");
					}
					break;
				default: 
					break;
			}									
		}		
	};
	
	/**
	 * 构造方法
	 */
	public UpdateGameCtrl() {
		// Field initializers run before this constructor body, so updateErrorCallback is already
		// set when it is handed to AppDownloader as its error handler.
		updater = new AppDownloader(updateErrorCallback);
	}
	
	/**
	 * 下载进度dialog处理
	 */
	private final UniversalCallback<Long> downloadCallback = new UniversalCallback<Long>() {
		@Override
		public void callback(Integer code, Long downloadId) {
			// Only CODE_CANCELLED is handled; it asks whether to give up the download. Positive
			// (yes) removes the download by id, then exits the app when forced or reports -2
			// otherwise. Negative (no) calls startDownloading to resume and only closes this
			// dialog.
			if (code == AppDownloader.CODE_CANCELLED) {
				showDialog(TITLE, forceUpdate ? CANCEL_EXIT_MESSAGE : CANCEL_RETURN_MESSAGE, NO, YES, new OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								updater.removeDownload(downloadId);
								dialog.dismiss();
								SdkContext.getInstance().notifyUpdateDismissed();
								updater.cancelTimer();
								if (forceUpdate) {
									StorageUtil.exitApp("", 1, false);
								} else {
									if (callback != null) {
										callback.callback(-2, "");
									}
								}
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								updater.startDownloading();
								dialog.dismiss();
								break;
							default:
								break;
						}
					}
				});
			}
		}
	};
	
	/**
	 * 错误dialog处理
	 */
	private final UniversalCallback<String> updateErrorCallback = new UniversalCallback<String>() {
		@Override
		public void callback(Integer code, String message) {
			// Code 3 shows a single exit button, because positiveText is null. Any other code
			// shows the given message with exit or later plus a retry button, and retry reruns
			// handleUpdateChoice through the listener.
			if (code == 3) {
				showDialog(TITLE, EXIT_PROMPT_MESSAGE, EXIT_GAME, null, exitListener);
			} else {
				if (forceUpdate) {
					showDialog(TITLE, message, EXIT_GAME, RETRY, exitListener);
				} else {
					showDialog(TITLE, message, LATER_UPDATE, RETRY, laterListener);
				}
			}
		}
	};
	
	/**
	 * 开始下载更新包，无法下载时显示提示dialog
	 */
	private void handleUpdateChoice(DialogInterface dialog) {
		// There are three outcomes. With storage and a download manager, the download starts on an
		// activity and the calling dialog closes only after startDownload has been called. Without
		// a download manager, a prompt is shown and the URL goes to openUri. Without storage, a
		// retry dialog is shown and the old dialog stays open underneath.
		if (StorageUtil.isSdCardAvailable()) {
			if (updater.isDownloadManagerAvailable()) {
				runWithActivity(new UniversalCallback<Activity>() {
					@Override
					public void callback(Integer code, Activity activity) {
						updater.startDownload(apkPath, "", "application/vnd.android.package-archive", activity, downloadCallback);
						dialog.dismiss();
					}
				});
			} else {
				if (forceUpdate) {
					showDialog(TITLE, EXIT_PROMPT_MESSAGE, EXIT_GAME, null, exitListener);
				} else {
					showDialog(TITLE, INSTALL_UPGRADE_MESSAGE, EXIT_GAME, LATER_UPDATE, installListener);
				}
				updater.openUri(apkPath);						
			}				
		} else {
			if (forceUpdate) {
				showDialog(TITLE, NO_STORAGE_MESSAGE, EXIT_GAME, RETRY, exitListener);
			} else {
				showDialog(TITLE, NO_STORAGE_MESSAGE, LATER_UPDATE, RETRY, laterListener);
			}
		}
	}
	
	/**
	 * 根据传入参数显示dialog
	 * 
	 * @param title dialog标题
	 * @param message dialog消息主体
	 * @param negativeText 负面消息选项
	 * @param positiveText 正面消息选项
	 * @param listener 默认监听
	 */
	private void showDialog(final String title,
							final String message, 							
							final String negativeText,
							final String positiveText,
							final OnClickListener listener) {
		// Dialogs can't be closed with the back key or by touching outside them, so the user must
		// press a button. A button is added only when both the listener and its label are
		// non-null.
		runWithActivity(new UniversalCallback<Activity>() {					
			@Override
			public void callback(Integer code, Activity activity) {
				UpdateGameCtrl.this.activity = activity;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(message);
				builder.setTitle(title);
				builder.setCancelable(false);
				if (listener != null) {
					if (positiveText != null) {
						builder.setPositiveButton(positiveText, listener);
					}
					if (negativeText != null) {
						builder.setNegativeButton(negativeText,listener);
					}
				}
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}	
	
	/**
	 * 检查是否有游戏更新
	 * @return 请求结果
	 */
	public static synchronized SdkResponse checkGameUpdate() {
		// Blocking post of the game's package name and version code. Because the method is static
		// synchronized, concurrent checks from any instance run one at a time.
		String pkgName = PackParamIni.getGamePackageName(GlobalVars.context);
		int pkgVersion = PackParamIni.getGameVersionCode(GlobalVars.context);
		CheckUpdateData requestData = new CheckUpdateData();
		requestData.setPkgName(pkgName);
		requestData.setPkgVersion(pkgVersion);
		Logger.log(TAG, "checkGameUpdate", String.format("请求检查游戏是否有更新，pkgName：%s, pkgVer=%s", pkgName, pkgVersion));
		SdkResponse response = HttpWorker2.post("system.game.check", requestData, AppConfig.moduleVersion);
		Logger.log(TAG, "checkGameUpdate", "请求检查游戏是否有更新，pkgName："
				+ pkgName  
				+ ",响应码：" + response.getCode());
		
		// A network error and code 10 are both turned into -5 with a try-later message. Every
		// other response, successful or not, is returned unchanged.
		if(response.getCode() == SdkResponse.CODE_NETWORK_ERROR || response.getCode() == 10){
			return SdkResponse.withCode(-5, "网络没有响应，请稍后再试");
		}else{
			return response;
		}
	}

	/**
	 * 将回调作为Activity执行，如果当前的Activity存在，则回调会立即执行，
	 * 否则，会通过CoreDispatcher请求打开Activity后执行
	 * 
	 * @param callback 待执行的callback
	 */
	private synchronized void runWithActivity(UniversalCallback<Activity> callback) {
		// With no cached activity the callback is not run here. It is registered with CommonCtrl,
		// and an intent carrying from=core and activity_work_type=10, with the NEW_TASK and
		// SINGLE_TOP flags, is passed under key intent to the SDK callback listener.
		if (activity == null) {
			CommonCtrl.getInstance().setCallback(callback);
			Bundle bundle = new Bundle();
			bundle.putString("from", "core");
			bundle.putInt("activity_work_type", 10);
			Intent i = new Intent();
			i.putExtra("data", bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			Bundle params = new Bundle();
			params.putParcelable("intent", i);
			
			CoreDispatcher.getInstance().getSdkCallbackListener().callback(0, params);
		} else {
			// A cached activity runs the callback immediately, with code -2.
			callback.callback(-2, activity);
		}
	}
	
	/**
	 * 显示发现新版本的提示
	 */
	public void showNewVersionDialog()
	{
		if (forceUpdate) {
			showDialog(TITLE, NEW_VERSION_FOUND, EXIT_GAME, UPDATE_NOW, exitListener);
		} else {
			showDialog(TITLE, NEW_VERSION_FOUND, LATER_UPDATE, UPDATE_NOW, laterListener);
		}
		// Reported right after the dialog is queued. The exit and later paths in the listeners
		// make the matching notifyUpdateDismissed call.
		SdkContext.getInstance().notifyUpdateShown();
	}
	
	//getters and setters	
	/**
	 * 设置下载功能完成后的回调
	 * 
	 * @param callback 更新回调
	 */	
	public void setCallback(UniversalCallback<String> callback) {
		this.callback = callback;
	}
	
	/**
	 * 设置待下载游戏的下载地址
	 * 
	 * @param apkPath 下载地址
	 */
	public void setApkPath(final String apkPath) {
		this.apkPath = apkPath;
	}
	
	/**
	 * 设置是否强制更新
	 * 
	 * @param forceUpdate 是否强制更新
	 */
	public void setForceUpdate(final boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

}
