/*
 * Asks the host to open SDK screens by packing a Bundle of work type and parameters into an
 * Intent, then handing it to the game's SDK callback with code 0. The two web-page entry points
 * pass through enterWebPage, which refuses a new page while UiEntryState reports an entry in
 * progress and otherwise marks one as started. Native login pages and third-party authorization go
 * straight to sendToHost without that check.
 */
package cn.uc.gamesdk.core.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginItem;

/**
 * 页面路由：请求宿主（加载本模块的程序）打开SDK的界面。本模块没有自己的 Activity，
 * 经游戏的回调 callback(0, {"intent": Intent}) 请宿主的SDK Activity 按 Intent 的 "data" 构建界面：
 * 按入口打开的网页界面、直接加载url的网页界面（SdkWebView）、第三方登录授权页（AuthWebView）或原生登录控件。
 * 网页界面进入中（UiEntryState，页面开始加载或关闭时复位）不再打开其他网页界面，以免重复打开
 */
public class LoginGuard {
	private static final String TAG = "LoginGuard";

	/** 第三方登录授权页（AuthWebView），"third_party" 为登录项 */
	public static final int WORK_TYPE_AUTH = 3;
	/** 原生登录控件，"login_view_type" 为页面类型（见 LayoutManager） */
	public static final int WORK_TYPE_LOGIN_WIDGET = 5;

	/**
	 * 打开业务的网页界面
	 * @param entryKey 界面入口（RexConfCtrl.getEntryUrl 的键）
	 * @param hash 入口url的 #! 部分，可为空
	 * @param getParams 入口url的参数，可为空
	 * @param business 业务名，界面关闭时按它通知游戏
	 */
	public static void request(String entryKey, String hash, String getParams, String business) {
		Bundle data = new Bundle();
		data.putInt("activity_work_type", SdkWebView.WORK_TYPE_EMBEDDED);
		data.putString("h5EntryKey", entryKey);
		data.putString("uiHash", hash);
		data.putString("uiGetParams", getParams);
		data.putString("uiBusiness", business);
		enterWebPage(data);
	}

	/**
	 * 以业务（uCharge、tipsPage、exPage、forumTopicNew）的网页界面加载一个url
	 */
	public static void openUrl(String business, String url) {
		Bundle data = new Bundle();
		data.putInt("activity_work_type", SdkWebView.WORK_TYPE_NORMAL);
		data.putString("url", url);
		data.putString("uiBusiness", business);
		enterWebPage(data);
	}

	/**
	 * 打开原生登录控件的某个页面
	 * @param pageType 页面类型：1 手机号输入、3 手机号历史、6 UC号登录、7 修改密码...
	 */
	public static void jumpToNativePage(int pageType) {
		Bundle data = new Bundle();
		data.putInt("activity_work_type", WORK_TYPE_LOGIN_WIDGET);
		data.putInt("login_view_type", pageType);
		sendToHost(data);
	}

	/**
	 * 打开第三方登录的授权页
	 */
	public static void launch(ThirdPartyLoginItem item) {
		Bundle data = new Bundle();
		data.putInt("activity_work_type", WORK_TYPE_AUTH);
		data.putBundle("third_party", item.toBundle());
		sendToHost(data);
	}

	private static synchronized void enterWebPage(Bundle data) {
		// The check and begin run under this class's lock, so two concurrent callers cannot both
		// pass. A refused request is only logged; the caller is not told.
		if (UiEntryState.isEntering()) {
			Logger.warn(TAG, "enterWebPage", "正在进入界面，忽略本次打开：" + data.getString("uiBusiness"));
			return;
		}
		UiEntryState.begin();
		sendToHost(data);
	}

	private static void sendToHost(Bundle data) {
		Logger.debug(TAG, "sendToHost", "请求宿主打开界面：type=" + data.getInt("activity_work_type")
				+ ", business=" + data.getString("uiBusiness"));
		// The caller's Bundle is changed in place, after the log line above has already been
		// written.
		data.putString("from", "core");
		Intent intent = new Intent();
		intent.putExtra("data", data);
		// NEW_TASK allows starting an Activity from a non-Activity context. SINGLE_TOP reuses the
		// target Activity if it is already on top instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Bundle params = new Bundle();
		params.putParcelable("intent", intent);
		CoreDispatcher.getInstance().getSdkCallbackListener().callback(0, params);
	}
}
