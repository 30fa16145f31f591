/*
 * Fetches the login notice from the server at most once per login and shows it in a notice dialog.
 * fetchNotice answers from the static cache when it is set. Otherwise it posts an asynchronous
 * request and stores the result, with an empty JSONObject standing for "no notice", so later calls
 * skip the network. init and setLoggingIn(true) clear the cache to force a new fetch, and every
 * read or write of the cache takes the class lock. showDialog does not depend on the fetch and
 * only posts the dialog to the global handler.
 */
package cn.uc.gamesdk.core.ui.view.dialog;

import android.content.Context;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.ResponseCallback;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.login2.QueryNotificationsData;
import cn.uc.gamesdk.core.ui.notice.GameNoticeConfig;
import cn.uc.gamesdk.core.ui.notice.GameNoticeDialog;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import org.json.JSONObject;

/**
 * 登录界面的公告：向服务端获取公告（每次登录取一次，之后用缓存），以公告弹框显示
 */
public class DialogUtils {
	private static final String TAG = "DialogUtils";

	/** 获取公告的服务名 */
	public static final String NOTICE_SERVICE = "system.notice.get";

	/** 本次登录已取到的公告，没有公告时为空对象 */
	private static JSONObject notice = null;

	/**
	 * SDK 初始化时清除上次取到的公告
	 */
	public static synchronized void init() {
		notice = null;
	}

	/**
	 * 开始登录时清除缓存的公告，使登录界面重新获取
	 */
	public static synchronized void setLoggingIn(boolean loggingIn) {
		if (loggingIn) {
			notice = null;
		}
	}

	/**
	 * 获取公告，在后台线程回调：成功时 callback(1, 公告)，公告含 title、content、showDialog；
	 * 没有公告或请求失败时 callback(错误码, null)
	 */
	public static void fetchNotice(Context context, final UniversalCallback callback) {
		JSONObject cached = cachedNotice();
		if (cached != null) {
			// An empty cached object means the server had no notice, so callers get success with
			// null data instead of an empty object.
			callback.callback(SdkResponse.CODE_SUCCESS, cached.length() > 0 ? cached : null);
			return;
		}
		QueryNotificationsData data = new QueryNotificationsData();
		data.setSid(GlobalVars.currentSid);
		HttpWorker2.postAsync(NOTICE_SERVICE, data, new ResponseCallback() {
			@Override
			public void onResult(SdkResponse response) {
				// A failed response is not cached, so the next call asks the server again.
				if (!response.isSuccess()) {
					Logger.warn(TAG, "fetchNotice", "code=" + response.getCode() + " " + response.getMessage());
					callback.callback(response.getCode(), null);
					return;
				}
				// Data that is not a JSON object is stored as an empty object. It then counts as
				// "no notice" and is cached like a real answer.
				JSONObject result = response.getData() instanceof JSONObject ? response.getData() : new JSONObject();
				// The cache is written under the same class lock that the synchronized static
				// methods use.
				synchronized (DialogUtils.class) {
					notice = result;
				}
				callback.callback(SdkResponse.CODE_SUCCESS, result.length() > 0 ? result : null);
			}
		}, AppConfig.moduleVersion);
	}

	private static synchronized JSONObject cachedNotice() {
		return notice;
	}

	/**
	 * 在主线程显示公告弹框，可从任意线程调用
	 * @param delayMillis 延迟显示的毫秒数，0 为立即
	 */
	public static void showDialog(final Context context, final String title, final String content, int delayMillis) {
		// Creation of the dialog runs on the global handler's thread after delayMillis, so the
		// caller's thread never touches the view.
		GlobalVars.globalHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new GameNoticeDialog(context, new GameNoticeConfig(title, content)).show();
			}
		}, delayMillis);
	}
}
