package cn.uc.gamesdk.bridge;

import android.webkit.JavascriptInterface;

import cn.uc.gamesdk.core.log.Logger;

/**
 * 旧版webview(API 7及以下)没有console输出回调, 以名为 console 的js接口把页面的 console.log 记入日志.
 */
public class Console {
	private static final String TAG = "Console";

	/**
	 * The annotation lets page script call this method on API 17 and later.
	 */
	@JavascriptInterface
	public void log(String msg) {
		Logger.debug(TAG, "log", msg);
	}
}
