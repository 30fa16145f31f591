/*
 * Downloads a file through Android's DownloadManager into a folder under the public Downloads
 * directory, shows a horizontal progress dialog, and reports results through the UniversalCallback
 * given to the constructor. startDownload enqueues the request and registers a completion receiver
 * and a content observer once. It also starts a one-second timer that counts timeoutTicks down
 * while the downloading flag is set. Each observer change runs updateProgress, which queries
 * DownloadManager and posts a message to ProgressHandler. ProgressHandler redraws the dialog,
 * resets the countdown when the byte count moves, and rebroadcasts a completion notice once the
 * status is no longer active. CompleteReceiver installs a successful APK or maps a failure reason
 * to a message, stops the timer, and unregisters both listeners when nothing is left running.
 */
package cn.uc.gamesdk.core.download2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.URLUtil;

import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StorageUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载类
 * 
 */

public class AppDownloader extends BaseDownload {
	private static final String TAG = "GameAppDownload"; // 静态变量TAG
	
	/**
	 * One-second ticks allowed without byte progress, about 40 seconds, before the download is
	 * removed and STATE_TIMEOUT is reported.
	 */
	private static final int MAX_TIMEOUT_TICKS = 40;

	public static final int STATE_IDLE = 0;
	public static final int STATE_FAILED = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_RUNNING = 3;
	public static final int STATE_WAITING = 4;
	public static final int STATE_CANCELLED = 5;
	public static final int STATE_SUCCESS = 7;
	public static final int STATE_TIMEOUT = 6;
	public static final int STATE_DONE = 7;
	/**
	 * Passed to downloadCallback together with the download id when the dialog's cancel button is
	 * pressed.
	 */
	public static final int CODE_CANCELLED = 10;// 自定义的错误编码,用户取消了升级
	public static final String MIME_APK = "application/vnd.android.package-archive";// 下载apk的mime类型
	public static final String DOWNLOADS_URI_STRING = "content://downloads/my_downloads"; // 静态变量DOWNLOADS_URI_STRING
	public static final int MEGABYTE = 1024 * 1024; // 静态变量MEGABYTE 
	public static final int KILOBYTE = 1024;// 静态变量KILOBYTE
	
	/**
	 * Provider URI that DownloadObserver watches for progress and that isDownloadManagerAvailable
	 * probes.
	 */
	public static final Uri DOWNLOADS_URI = Uri.parse(DOWNLOADS_URI_STRING); // 静态变量DOWNLOADS_URI
	private int timeoutTicks = MAX_TIMEOUT_TICKS;
	
	private UniversalCallback<String> callback = null;

	private BroadcastReceiver completeReceiver = null;
	/**
	 * Content type per enqueued id. CompleteReceiver removes an entry on the first completion
	 * notice, so a second notice for the same id skips status handling. It is nulled when the
	 * receiver is unregistered.
	 */
	private HashMap<Long, String> pendingContentTypes = null;
	private DownloadObserver downloadObserver = null;
	private ProgressHandler progressHandler = new ProgressHandler();

	private ProgressDialog progressDialog = null;
	/**
	 * Byte count from the previous progress message; any change resets timeoutTicks.
	 */
	private int lastBytesSoFar = 0;
	
	private Timer timer = null;
	private TimerTask timerTask = null;
	
	/**
	 * The timer task only counts down while this is true; the cancel button clears it.
	 */
	private boolean downloading = false;

	public AppDownloader(UniversalCallback<String> callback) {
		this.callback = callback;
	}

	/**
	 * Returns value in unit of KB or MB for display.
	 * 
	 * @param size
	 *            value in raw bytes
	 */
	public static int toDisplayUnit(int size) {
		// Picks the unit from the size itself, e.g. 3,145,728 bytes is at least MEGABYTE, so
		// scaleBytes(size, 2) gives 3; sizes under 1024 fall to unit 0 and give 0.
		return size > 0 ? size >= MEGABYTE ? scaleBytes(size, 2) : size >= KILOBYTE ? scaleBytes(size, 1) : scaleBytes(size, 0) : 0;
	}

	/**
	 * Returns value in unit of KB or MB for display.
	 * 
	 * @param size
	 *            value in raw bytes
	 * @param unit
	 *            1 : KB, 2: MB, otherwise 0 is returned
	 */
	public static int scaleBytes(int size, int unit) {
		int value = 0;
		if (size > 0) {
			if (unit == 1) {
				// Integer division happens before Math.round, so 1,536 bytes gives 1 and 1,023
				// gives 0.
				value = Math.round(size / KILOBYTE);
			} else if (unit == 2) {
				value = Math.round(size / MEGABYTE);
			}
		}
		return value;
	}

	/**
	 * 开始下载
	 * 
	 * @param urlString
	 * @param contentDisposition
	 * @param contentType
	 * @param activity
	 * @param downloadCallback
	 * @return 下载任务id，未能开始下载时为-1
	 */
	@TargetApi(9)
	public long startDownload(String urlString, String contentDisposition, String contentType, Activity activity, final UniversalCallback<Long> downloadCallback) {
		long id = -1;
		// Returns -1 with no enqueue when there is no network, no SD card, or an empty URL; only
		// the no-network case calls callback.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			responseCode = ERROR_NO_NETWORK;
			if (callback != null) {
				callback.callback(STATE_FAILED, "下载失败,请检查网络设置");
			}
		} else if (StorageUtil.isSdCardAvailable()) {
			// 下载的文件路径（在系统的下载目录下），这里除去文件名
			String filePath = "ucgamesdk" + File.separator + "downloads";
			// Full path of the target folder, created with its parents so the relative destination
			// below exists.
			File file = new File(StorageUtil.getSdCardPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + filePath);

			// 如果目录不存在，创建整个目录
			if (!file.exists())
				file.mkdirs();

			if (StringUtils.isNotEmpty(urlString)) {
				// guessFileName builds the name from the URL, Content-Disposition value and MIME
				// type.
				String fileName = URLUtil.guessFileName(urlString, contentDisposition, contentType);
				Logger.log(TAG, "DownloadMyManager", "开始下载：" + fileName);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlString));

				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filePath + File.separator + fileName);
				request.setVisibleInDownloadsUi(true);
				request.setShowRunningNotification(true);

				// Completion-notification visibility is only set on SDK levels above 13.
				if (Build.VERSION.SDK_INT > 13) {
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				}

				// Receiver and map are registered once and reused until CompleteReceiver finds no
				// running download and nulls them, which lets the next call register again.
				if (completeReceiver == null) {
					completeReceiver = new CompleteReceiver();
					pendingContentTypes = new HashMap<Long, String>();
					context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				}
				if (downloadObserver == null) {
					downloadObserver = new DownloadObserver();
					// notifyForDescendants is true so changes to any row under the downloads URI
					// reach onChange.
					context.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, downloadObserver);
				}

				request.setVisibleInDownloadsUi(true);
				DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				final long downloadId = manager.enqueue(request);
				// Reset for each download so a previous countdown does not carry over.
				timeoutTicks = MAX_TIMEOUT_TICKS;
				
				timer = new Timer(true);
				timerTask = new TimerTask() {
					@Override
					public void run() {
						if (downloading) {
							timeoutTicks--;
							if (timeoutTicks <= 0) {
								if(null != callback){
									this.cancel();//关闭计时器
									timer.cancel();
									// Removal and the timeout callback are posted to the main
									// looper so dismissing the dialog happens on the main thread,
									// not the timer thread.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
												public void run() {
													removeDownload(downloadId);
													callback.callback(STATE_TIMEOUT, "连接超时！");
													Logger.log(TAG, "DownloadMyManager", "下载连接超时");
												}
											});
								}
							}
						}
					}
				};
				// 这里可以做启动下载任务并且弹出进度框，根据需求修改
				startDownloading();
				// Zero delay and a 1000 ms period; downloading is set just before, so the first
				// tick already counts.
				timer.schedule(timerTask, 0, 1000);
				
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Reaches the mShowing field declared two superclasses above the
							// dialog's class and sets it to false before dismiss; any exception is
							// swallowed so the code below still runs.
							Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 设置mShowing值，欺骗android系统
							field.set(dialog, false);
							dialog.dismiss();
						} catch (Exception e) {
						}

						// Freezes the countdown, so no timeout fires after the user cancels.
						stopDownloading();
						if (downloadCallback != null) {
							downloadCallback.callback(CODE_CANCELLED, downloadId);
						}
					}
				};
				progressDialog = new ProgressDialog(activity);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setTitle("正在下载升级包，请稍候");
				progressDialog.setButton("取消", listener);
				// Indeterminate until ProgressHandler receives a non-negative total size.
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();

				if (Build.VERSION.SDK_INT >= 11) {
					// Placeholder format; ProgressHandler replaces it with a unit-specific one.
					progressDialog.setProgressNumberFormat("%1d/%2d");
				}

				// The observer follows only this id, so a later call moves progress display to the
				// newest download, while pendingContentTypes keeps every pending id.
				downloadObserver.setDownloadId(downloadId);
				pendingContentTypes.put(downloadId, contentType);
				id = downloadId;
			} else {
				Logger.error(TAG, "HttpDownload", "url为空");
				ToastUtil.show("url为空");
			}
		} else {
			ToastUtil.show("未找到存储卡，请启用后重试");
		}
		return id;
	}
	
	/**
	 * Cancels both the task and the timer and nulls them, so repeated calls are no-ops.
	 */
	public void cancelTimer(){
		if(null != timerTask){
			timerTask.cancel();
			timerTask = null;
		}
		if(null != timer){	
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 删除当前指定下载项
	 * 
	 * @param id
	 */
	@TargetApi(9)
	public synchronized void removeDownload(long id) {
		// Dismisses the dialog first, then DownloadManager.remove stops the download and deletes
		// any partial or complete file.
		dismissProgressDialog();
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.remove(id);
	}

	/**
	 * 根据系统设置打开URI
	 * 
	 * @param uri
	 *            需要访问的文件URI
	 */
	public void openUri(String uri) {
		Intent intent = new Intent();
		// NEW_TASK lets startActivity work when context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show("下载失败,不存在下载程序");
			Logger.error(TAG, "DownloadByManager", "下载失败,不存在下载程序");
		}

	}

	/**
	 * 开始下载
	 */
	public void startDownloading() {
		downloading = true;
	}

	/**
	 * 更新下载进度
	 * 
	 * @param id
	 */
	public void updateProgress(long id) {
		int[] bytesAndStatus = queryDownloadStatus(id);
		// Message 0 carries bytes so far in arg1, total in arg2 and the status as an Integer in
		// obj.
		progressHandler.sendMessage(progressHandler.obtainMessage(0, bytesAndStatus[0], bytesAndStatus[1], Integer.valueOf(bytesAndStatus[2])));
	}

	/**
	 * 判断是否是活动状态
	 * 
	 * @param status
	 * @return
	 */
	@TargetApi(9)
	public boolean isActiveStatus(int status) {
		// Paused and pending count as active, so waiting for network keeps the dialog updating
		// instead of being treated as finished.
		return (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING);
	}

	/**
	 * 设置当前下载状态
	 */
	public void stopDownloading() {
		downloading = false;
	}

	/**
	 * 查询下载进度
	 * 
	 * @param id
	 * @return 三位数据，已下载和总长度，以及当前下载状态
	 */
	@TargetApi(9)
	public int[] queryDownloadStatus(long id) {
		// Defaults when no row matches: unknown sizes (-1) and status 0, which isActiveStatus
		// treats as finished.
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
		Cursor c = null;
		try {
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			c = dm.query(query);
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}

	/**
	 * 判断下载管理器是否可用
	 * 
	 * @return
	 */
	public boolean isDownloadManagerAvailable() {
		boolean available = false;
		if (Build.VERSION.SDK_INT >= 9) {
			Cursor cursor = null;
			try {
				// Uses ToastUtil's context; a null cursor, or an SDK below 9, means unavailable.
				cursor = ToastUtil.getContext().getContentResolver().query(Uri.parse(DOWNLOADS_URI_STRING), null, null, null, null);
				available = (cursor != null);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return available;
	}

	/**
	 * 隐藏进度条
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				Field field = progressDialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				// 设置mShowing值，欺骗android系统
				field.set(progressDialog, true);
				// mShowing is forced to true, the reverse of the cancel listener, before dismiss
				// and cancel; failures are ignored.
				progressDialog.dismiss();
				progressDialog.cancel();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 下载完成以后需要做的处理
	 * 
	 */
	@TargetApi(9)
	private class CompleteReceiver extends BroadcastReceiver {
		@Override
		public synchronized void onReceive(Context receiverContext, Intent intent) {
			Logger.log(TAG, "CompleteReceiver", "receiver completeBroadcast");
			// Once both listeners are cleared, late broadcasts, including the one ProgressHandler
			// synthesizes, do nothing.
			if (completeReceiver != null && downloadObserver != null) {
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Ignores ids not started here and repeat notices for an id already handled.
				if (-1 != downloadId && pendingContentTypes.containsKey(downloadId)) {
					String contentType = pendingContentTypes.remove(downloadId);
					// Status is only examined for APK downloads; other types just stop the timer.
					if (StringUtils.isNotEmpty(contentType) && StringUtils.isEqual(MIME_APK, contentType)) {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(downloadId);

						Cursor cursor = downloadManager.query(query);
						if (cursor.moveToFirst()) {
							int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
							if (DownloadManager.STATUS_SUCCESSFUL == status) {
								Logger.log(TAG, "CompleteReceiver", String.format("下载成功，status = %d", status));
								dismissProgressDialog();
								if (callback != null && status == DownloadManager.STATUS_SUCCESSFUL) {
									callback.callback(STATE_RUNNING, "");
								}
								String path = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
								// Hands the local URI string of the finished file to the
								// installer.
								ToastUtil.installApk(path);
							} else {
								int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
								String msg = "";
								if (DownloadManager.STATUS_FAILED == status) {
									Logger.log(TAG, "CompleteReceiver", String.format("下载失败，status = %d, reason = %d", status, reason));
									switch (reason) {
									case DownloadManager.ERROR_UNKNOWN:
									case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
									case DownloadManager.ERROR_HTTP_DATA_ERROR:
									case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
									case DownloadManager.ERROR_CANNOT_RESUME:
										msg = "下载过程中出现未知错误,请检查网络设置";
										break;
									case DownloadManager.ERROR_FILE_ERROR:
										msg = "文件写入错误";
										break;
									case DownloadManager.ERROR_INSUFFICIENT_SPACE:
										msg = "SD卡空间不足";
										break;
									case DownloadManager.ERROR_DEVICE_NOT_FOUND:
										msg = "找不到SD卡";
										break;
									// When the target already exists, the local file at the row's
									// URI path is deleted so a retry can write it.
									case DownloadManager.ERROR_FILE_ALREADY_EXISTS:// 文件已存在时删除本地文件
										msg = "文件写入失败，请重试";
										String path = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
										File localFile = new File(Uri.parse(path).getPath());
										if (localFile.exists() && localFile.isFile()) {
											localFile.delete();
											Logger.log(TAG, "CompleteReceiver", "delete file :" + path);
										}
										break;
									default:
										msg = "下载过程中出现未知错误";
										break;
									}
									// Dismisses the dialog and drops the failed row before
									// reporting STATE_FAILED.
									removeDownload(downloadId);
									// 导致下载失败
									if (callback != null) {
										callback.callback(STATE_FAILED, msg);
									}
									pendingContentTypes.remove(downloadId);
								} else if (DownloadManager.STATUS_PAUSED == status) {
									switch (reason) {
									case DownloadManager.PAUSED_WAITING_TO_RETRY:
									case DownloadManager.PAUSED_UNKNOWN:
										ToastUtil.show("未知原因导致暂停");
										break;
									case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
									case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
										ToastUtil.show("网络中断，等待重连");
										break;
									default:
										break;
									}
								}
							}
						}
						cursor.close();
					}
					// 下载已结束（任何类型的文件），停止超时计时
					cancelTimer();
				}

				// 停止监听下载服务
				DownloadManager.Query query = new DownloadManager.Query();
				// Counts running downloads across DownloadManager, not only ones started here, so
				// listeners stay registered while any download runs.
				query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
				Cursor cursor = downloadManager.query(query);
				int runningCount = cursor.getCount();
				cursor.close();
				if (runningCount <= 0) {
					// Unregisters the receiver and observer and drops any remaining pending
					// content types; the next startDownload registers new ones.
					context.unregisterReceiver(completeReceiver);
					pendingContentTypes = null;
					completeReceiver = null;

					context.getContentResolver().unregisterContentObserver(downloadObserver);
					downloadObserver = null;
				}
			}
		}
	}

	/**
	 * 
	 * 进度处理的Handler
	 */
	@SuppressLint("HandlerLeak")
	private class ProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int status = ((Integer) msg.obj).intValue();
				if (isActiveStatus(status)) {
					// A total of -1 means the size is unknown, so the bar goes back to
					// indeterminate.
					if (msg.arg2 >= 0) {
						progressDialog.setIndeterminate(false);
						int bar_max = msg.arg2;
						String format = "%1d B/%2d B";
						int bar_curr = msg.arg1;
						
						// Any byte movement restarts the 40-tick countdown, so only a stalled
						// download times out.
						if(lastBytesSoFar != msg.arg1){//进度在走，继续计时
							timeoutTicks = MAX_TIMEOUT_TICKS;
							lastBytesSoFar = msg.arg1;
						}

						// The unit follows the total, e.g. total 5,242,880 and 2,621,440 done
						// shows max 5 and progress 2 in MB; totals under 1024 show 0/0.
						if (bar_max >= MEGABYTE) {
							format = "%1d MB/%2d MB";
							bar_curr = scaleBytes(msg.arg1, 2);
						} else if (bar_max >= KILOBYTE) {
							format = "%1d KB/%2d KB";
							bar_curr = scaleBytes(msg.arg1, 1);
						} else {
							bar_curr = scaleBytes(msg.arg1, 0);
						}

						// 更改格式
						if (Build.VERSION.SDK_INT >= 11) {
							progressDialog.setProgressNumberFormat(format);
						}
						progressDialog.setMax(toDisplayUnit(bar_max));
						progressDialog.setProgress(bar_curr);
					} else {
						progressDialog.setIndeterminate(true);
					}
				} else {// 下载已结束执行这里
					if (downloadObserver != null && completeReceiver != null) {
						// Sends a completion broadcast itself for the observer's current id so
						// CompleteReceiver handles the end even without the system notice; the
						// pending-map check absorbs duplicates.
						Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
						intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadObserver.getDownloadId());
						GlobalVars.context.sendBroadcast(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 监听下载内容的变化并刷新进度
	 */
	class DownloadObserver extends ContentObserver {
		/**
		 * Only the latest id from startDownload; onChange always queries this one.
		 */
		private long downloadId;

		public DownloadObserver() {
			// Passing progressHandler makes onChange run on that handler's thread, where the
			// dialog can be updated.
			super(progressHandler);
		}

		public long getDownloadId() {
			return downloadId;
		}

		public void setDownloadId(long downloadId) {
			this.downloadId = downloadId;
		}

		@Override
		public void onChange(boolean selfChange) {
			updateProgress(downloadId);
		}
	}
}
