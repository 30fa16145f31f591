/*
 * Fetches files over HTTP in two ways: by streaming a GET or POST response body into a local file
 * while posting start, progress and outcome codes to a caller's Handler, or by handing the URL to
 * the system DownloadManager, with an ACTION_VIEW activity as the fallback. The POST path runs
 * through downloadByPost into downloadPostToFile, which also leaves the HTTP status or an error
 * code in the inherited responseCode field. The DownloadManager path lazily registers one
 * DownloadCompleteReceiver and fills a map from enqueued download id to mime type. The receiver
 * drains that map, starts an APK install on success, and tears both fields down once nothing is
 * running, so the next downloadByManager call registers afresh.
 */
package cn.uc.gamesdk.core.download2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;
import android.widget.Toast;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StorageUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.security.ByteChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownload extends BaseDownload {

	private static final String TAG = "HttpDownload";

	/** 下载器开始状态标志 */
	public static final int STATUS_START = 0;

	/** 下载数据中断 */
	public static final int STATUS_SIZE_MISMATCH = 1;

	/** 下载进度 */
	public static final int STATUS_PROGRESS = 2;

	/** 下载完成 */
	public static final int STATUS_SUCCESS = 3;

	/**
	 * 空消息体
	 */
	public static final int STATUS_EMPTY_BODY = 4;

	public static final int STATUS_ABORTED = 5;

	/**
	 * 获取不到流
	 */
	public static final int STATUS_STREAM_NULL = 6;

	/**
	 * SD卡路径创建文件失败
	 */
	public static final int STATUS_CREATE_ERROR = 7;

	/**
	 * Shares the value 7 with STATUS_CREATE_ERROR, so a Handler switching on Message.what sees
	 * both as one code; downloadPostToFile sends this name when preparing the target directory
	 * throws.
	 */
	public static final int STATUS_DIR_ERROR = 7;

	/** APK文件的mimetype */
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	/** DownloadManager的URL */
	private static final String DOWNLOADS_URI = "content://downloads/my_downloads";

	/** 用于监听下载完成的广播接收器 */
	private DownloadCompleteReceiver completeReceiver = null;

	/** 存放当前下载任务的mimetype的哈希表,键为下载中的ID */
	private HashMap<Long, String> downloadMimeTypes = null;

	/**
	 * POST请求下载文件，保存到指定目录
	 */
	private boolean downloadPostToFile(String urlAddr, byte[] bodyData, Handler handler, String filePath, String fileName) {
		HttpResponse response = null;
		DefaultHttpClient httpClient = null;
		long fileSize = 0;
		String logstr = "";

		// Substitutes an empty array so ByteArrayEntity always receives a real array and the POST
		// goes out with an empty body.
		if (bodyData == null) {
			bodyData = new byte[] {};
		}
		// Returns before the try block, so no Handler message is sent and the finally block cannot
		// overwrite ERROR_NO_NETWORK in responseCode.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			responseCode = ERROR_NO_NETWORK;
			return false;
		}

		try {
			httpClient = createHttpClient(context);

			HttpPost httpPost = new HttpPost(urlAddr);

			httpPost.setHeader("Accept-Encoding", "application/x-www-form-urlencoded");

			logstr = "Http Request Post UrlAddr:" + urlAddr + "\n";

			ByteArrayEntity entity = new ByteArrayEntity(bodyData);
			httpPost.setEntity(entity);
			response = httpClient.execute(httpPost);

			// A non-200 status skips the whole block without any Handler message and falls through
			// to return false, with the status written to responseCode by the finally block.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity respEntity = response.getEntity();
				fileSize = respEntity.getContentLength();
				// getContentLength gives -1 when the length is unknown, as with chunked bodies, so
				// those responses are rejected here along with zero-length ones; the final size
				// comparison relies on having a known length.
				if (fileSize <= 0) {
					Logger.log(TAG, "startDownload", "download", "download logger error, fileSize is:" + fileSize, null, 63, AppConfig.moduleVersion);
					handler.sendMessage(Message.obtain(handler, STATUS_EMPTY_BODY, 0));
					return false;
				}
				try {
					File dir = new File(filePath);
					// A plain file sitting on the directory path is deleted and replaced with
					// mkdir, which creates only the last level, so its parent must already exist
					// in that branch.
					if (!dir.exists()) {
						dir.mkdirs();
					} else {
						if (!dir.isDirectory()) {
							dir.delete();
							dir.mkdir();
						}
					}
				} catch (Exception e) {
					handler.sendMessage(Message.obtain(handler, STATUS_DIR_ERROR, 0));
					return false;
				}
				File file = new File(filePath + File.separator + fileName);
				// Only a directory at the target name is replaced; an existing regular file is
				// simply truncated when FileOutputStream opens it.
				if (file.exists() && file.isDirectory()) {
					file.delete();
					file.createNewFile();
				}
				FileOutputStream outStream = new FileOutputStream(file);
				InputStream inputStream = respEntity.getContent();
				long curPos = 0;
				try {
					if (inputStream == null) {
						Logger.log(TAG, "startDownload", "download", "download logger error, getInputStream is null.", null, 63, AppConfig.moduleVersion);
						handler.sendMessage(Message.obtain(handler, STATUS_STREAM_NULL, 0));
						return false;
					}
					int cnt = 0;
					// The expected length travels as a boxed Long in Message.obj, and each
					// progress message carries the running total the same way, e.g. 1024, 2048, …
					// up to fileSize.
					handler.sendMessage(Message.obtain(handler, STATUS_START, fileSize));
					byte[] buffer = new byte[1024];

					while (true) {
						int readBytes = inputStream.read(buffer);

						// 首块数据为m9加密时放弃下载
						if (cnt == 0 && ByteChecker.isEncrypted(buffer)) {
							Logger.debug(TAG, "startDownload", "文件下载是m9加密，不予解决");
							return false;
						}
						cnt++;

						// read returns -1 only at end of stream; a zero-byte read just loops
						// again.
						if (readBytes < 0) {
							break;
						}
						outStream.write(buffer, 0, readBytes);
						curPos += readBytes;
						handler.sendMessage(Message.obtain(handler, STATUS_PROGRESS, curPos));
					}
				} finally {
					if (outStream != null) {
						outStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				}
				Logger.debug(TAG, "startDownload", "revSize:" + curPos + "fileSize:" + fileSize);
				// Any difference from the declared Content-Length fails the download, e.g. 4096
				// declared and 3072 received sends STATUS_SIZE_MISMATCH and returns false.
				if (curPos != fileSize) {
					Logger.log(TAG, "startDownload", "download", "download logger failed. because revFileSize != fileSize!", null, 63, AppConfig.moduleVersion);
					handler.sendMessage(Message.obtain(handler, STATUS_SIZE_MISMATCH, 0));
					return false;
				} else {
					handler.sendMessage(Message.obtain(handler, STATUS_SUCCESS, 0));
					return true;
				}
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			responseCode = -3;
			// Only the first line of the exception text is logged, because the split cuts at the
			// first CR or LF.
			Logger.log(TAG, "startDownload", "download", logstr + e.toString().split("\n|\r")[0], null, 63, AppConfig.moduleVersion);
		} catch (Exception e) {
			handler.sendMessage(Message.obtain(handler, STATUS_EMPTY_BODY, 0));
			Logger.log(TAG, "startDownload", "download", "install" + logstr + e.toString().split("\n|\r")[0], null, 63, AppConfig.moduleVersion);
		} finally {
			// Runs on every exit from the try, the successful return included, so responseCode
			// ends up as the HTTP status whenever a response arrived, and the client's connections
			// are always released.
			if (response != null) {
				responseCode = response.getStatusLine().getStatusCode();
			} else {
				responseCode = ERROR_NO_RESPONSE;
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return false;
	}

	/**
	 * 使用外部程序打开下载地址
	 * 
	 * @param url
	 */
	public void openInBrowser(String url) {

		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity;
		// whichever app handles ACTION_VIEW for the URL performs the download.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show("下载失败,不存在下载程序");
			Logger.warn(TAG, "DownloadByManager", "下载失败,不存在下载程序");
		}
	}

	/**
	 * 使用下载管理器进行下载
	 * 
	 * @param url
	 * @param contentDisposition
	 * @param mimeType
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void downloadByManager(String url,  String contentDisposition, String mimeType) {

		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reads the API level by parsing the legacy SDK string; DownloadManager exists from API 9,
		// so older devices go straight to openInBrowser.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			// 判断系统是否支持下载管理器
			ContentResolver resolver = context.getContentResolver();
			// Probes the downloads provider: a null cursor means no DownloadManager is available.
			// Otherwise the cursor is only closed, since just its existence matters.
			Cursor cursor = resolver.query(Uri.parse(DOWNLOADS_URI), null, null, null, null);

			if (cursor == null) {// 不存在下载管理器，使用外部程序打开连接
				Logger.warn(TAG, "DownloadByManager", "不存在系统下载管理器，尝试使用外部程序下载");
				openInBrowser(url);
			} else {
				cursor.close();
				if (StorageUtil.isSdCardAvailable()) {
					// 存在下载管理器，文件存放在系统的下载目录下
					String fixedPath = "ucgamesdk" + File.separator + "downloads";

					// Creates the same ucgamesdk/downloads folder that the request below targets
					// inside the public Downloads directory.
					File path = new File(StorageUtil.getSdCardPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + fixedPath);
					if (!path.exists()) {
						path.mkdirs();// 创建存放下载文件的目录结构
					}

					if (StringUtils.isNotEmpty(url)) {
						// Derives the name from the URL, Content-Disposition and mime type, e.g. a
						// URL ending in /game.apk yields game.apk.
						String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
						Logger.debug(TAG, "DownloadMyManager", "开始下载：" + fileName);

						DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fixedPath + File.separator + fileName);
						request.setVisibleInDownloadsUi(true);
						request.setShowRunningNotification(true);
						// The completion-notification visibility is set only above API 13;
						// setShowRunningNotification is the setting applied on every level.
						if (Build.VERSION.SDK_INT > 13)
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();

						// The receiver and the map are created together here and cleared together
						// by the receiver, so a non-null receiver always comes with a non-null
						// map.
						if (completeReceiver == null) {// 注册广播接收者
							completeReceiver = new DownloadCompleteReceiver();
							downloadMimeTypes = new HashMap<Long, String>();
							context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
						}

						// The id returned by enqueue is the key the receiver later uses to find
						// this download's mime type.
						long download = manager.enqueue(request);

						downloadMimeTypes.put(download, mimeType);
					} else {
						Logger.warn(TAG, "HttpDownload", "url为空");
						ToastUtil.show("url为空");
					}
				} else {
					ToastUtil.show("未找到存储卡，请启用后重试");
				}
			}
		} else {
			Logger.warn(TAG, "DownloadByManager", "系统 API Level为" + Build.VERSION.SDK + ",低于9,尝试使用外部程序下载");
			openInBrowser(url);
		}
	}

	/**
	 * get下载 摘要：
	 * 
	 * @param fileName
	 *            保存的文件路径
	 * @return
	 */
	public boolean downloadByGet(String urlAddr, String fileName, Handler handler) {
		// Unlike the POST path, this checks no network state, and fileName here is a full path,
		// not a name inside a folder.
		Logger.trace(TAG, "downloadByGet", "enter", "");
		DefaultHttpClient httpClient = null;
		httpClient = createHttpClient(context);

		HttpGet httpGet = new HttpGet(urlAddr);
		httpGet.setHeader("Accept-Encoding", "application/x-www-form-urlencoded");
		boolean rc = false;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The start message carries the length in arg1 as an int, so an unknown length arrives
			// as -1 and values above Integer.MAX_VALUE wrap; a non-200 status sends 0.
			Message message = new Message();
			message.what = STATUS_START;
			if (response.getStatusLine().getStatusCode() == 200) {
				long length = entity.getContentLength();
				message.arg1 = (int) length;
			} else {
				message.arg1 = 0;
			}
			handler.sendMessage(message);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = entity.getContent();
				File file = new File(fileName);
				// createNewFile makes no parent directories and leaves an existing file alone,
				// which the stream then overwrites.
				file.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int ch = -1;
				int count = 0;
				try {
					// Stops once read returns -1; progress totals go in arg1 here, not in obj as
					// on the POST path.
					while ((ch = is.read(buf)) > 0) {
						fileOutputStream.write(buf, 0, ch);
						count = count + ch;
						handler.sendMessage(Message.obtain(handler, STATUS_PROGRESS, count, 0));
					}
				} finally {
					fileOutputStream.close();
					is.close();
				}
				// Success needs at least the declared byte count, so an unknown length of -1
				// always passes, e.g. 0 bytes received >= -1; a short body sends
				// STATUS_STREAM_NULL with arg1 0.
				if (count >= (int) entity.getContentLength() && response.getStatusLine().getStatusCode() == 200) {
					handler.sendMessage(Message.obtain(handler, STATUS_SUCCESS, 0, 0));
					rc = true;
				} else {
					handler.sendMessage(Message.obtain(handler, STATUS_STREAM_NULL, 0, 0));
					rc = false;
				}
				Logger.trace(TAG, "downloadByGet", "cost", "下载文件：" + urlAddr + "成功！");
				return rc;
			} else {
				Logger.trace(TAG, "downloadByGet", "cost", "下载地址：" + urlAddr + "非200响应出错！");
				return false;
			}

		} catch (Exception e) {
			/* ClientProtocolException and IoException */
			Logger.error(TAG, "downloadByGet", "下载文件：" + urlAddr + "出错！", e);
			// arg1 -1 separates an exception from the short-body case, which sends arg1 0.
			handler.sendMessage(Message.obtain(handler, STATUS_STREAM_NULL, -1, 0));
			Logger.trace(TAG, "downloadByGet", "cost", "下载文件：" + urlAddr + "出错！");
			return rc;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * post下载 摘要：
	 * 
	 * @param urlAddr
	 *            url地址
	 * @param bodyByte
	 *            请求内容
	 * @param handler
	 *            进度页面
	 * @return
	 */
	public boolean downloadByPost(String urlAddr, byte[] bodyByte, Handler handler, String filePath, String fileName) {
		// Adds only trace logging around downloadPostToFile, so the Handler messages and
		// responseCode behave exactly as described there.
		Logger.trace(TAG, "downloadByPost", "enter", "");
		boolean rc = downloadPostToFile(urlAddr, bodyByte, handler, filePath, fileName);
		Logger.trace(TAG, "downloadByPost", "cost", "下载状态：" + rc);

		return rc;
	}

	/**
	 * 下载完成时的广播接收器
	 */
	private class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			// Uses the outer object's context for the system service rather than the context
			// passed to onReceive.
			DownloadManager downloadManager = (DownloadManager) HttpDownload.this.context.getSystemService(Context.DOWNLOAD_SERVICE);
			// -1 is the fallback when the broadcast carries no id, in which case only the
			// running-download check below runs.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (-1 != downloadId) {
				// Removing the entry up front handles each id only once; ids this object never
				// enqueued give null and skip straight to the cleanup check.
				String mimeType = downloadMimeTypes.remove(downloadId);

				// 如果下载的是APK，则发起安装APK的动作
				if (StringUtils.isNotEmpty(mimeType) && StringUtils.isEqual(APK_MIME_TYPE, mimeType)) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					Cursor cur = downloadManager.query(query);
					// moveToFirst is false when the manager no longer knows the id, so nothing is
					// shown or installed.
					if (cur.moveToFirst()) {
						int state = cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
						if (DownloadManager.STATUS_SUCCESSFUL == state) {
							// 下载完成，安装apk
							String filePath = cur.getString(cur.getColumnIndexOrThrow((DownloadManager.COLUMN_LOCAL_URI)));
							ToastUtil.installApk(filePath);
						} else {
							// Failed and paused downloads report their cause in COLUMN_REASON;
							// only the failure codes listed below produce a toast.
							int reason = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_REASON));
							if (DownloadManager.STATUS_FAILED == state) {
								// 下载失败
								switch (reason) {
								case DownloadManager.ERROR_UNKNOWN:
								case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
								case DownloadManager.ERROR_HTTP_DATA_ERROR:
								case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
								case DownloadManager.ERROR_CANNOT_RESUME:
									ToastUtil.show("下载过程中出现未知错误,请检查网络设置");
									break;
								case DownloadManager.ERROR_DEVICE_NOT_FOUND:
									ToastUtil.show("找不到SD卡");
									break;
								case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
									String path = cur.getString(cur.getColumnIndexOrThrow((DownloadManager.COLUMN_LOCAL_URI)));
									ToastUtil.show(String.format("文件已存在: %s", path));
									break;
								case DownloadManager.ERROR_INSUFFICIENT_SPACE:
									ToastUtil.show("SD卡空间不足");
									break;
								case DownloadManager.ERROR_FILE_ERROR:
									ToastUtil.show("文件写入错误");
									break;
								default:
									break;
								}
								downloadMimeTypes.remove(downloadId);
							} else if (DownloadManager.STATUS_PAUSED == state) {
								// 下载暂停
								switch (reason) {
								default:
									break;
								}
							}
						}
					}
					cur.close();
				}
			}

			// 如果已经没有正在进行下载的任务了,则取消监听下载完成事件
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
			Cursor cur = downloadManager.query(query);
			int count = cur.getCount();
			cur.close();
			if (count <= 0) {
				HttpDownload.this.context.unregisterReceiver(completeReceiver);
				downloadMimeTypes = null;
				completeReceiver = null;
			}
		}
	}
}
