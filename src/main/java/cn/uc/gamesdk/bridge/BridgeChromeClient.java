/*
 * Routes page prompts that carry a bridge prefix either to ServiceManager.exec or to the
 * CallbackServer queue, and hands load progress to the bridge's handler. Any other prompt falls
 * through to default WebView handling.
 */
package cn.uc.gamesdk.bridge;

import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.uc.gamesdk.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 桥的chrome client, 页面脚本调用原生服务的入口:
 * <ul>
 * <li>prompt(argsJson, "bridge:" + JSON.stringify([service, action, callbackId])) 调用服务, 同步结果作为prompt的返回值;</li>
 * <li>prompt("", "bridge_poll:") 取回一段排队的回调js(异步结果), 没有时为空串.</li>
 * </ul>
 * 只受理本地页面与信任域名页面的调用.
 */
public class BridgeChromeClient extends WebChromeClient {
	private static final String TAG = "BridgeChromeClient";
	static final String EXEC_PREFIX = "bridge:";
	static final String POLL_PREFIX = "bridge_poll:";

	protected final WebBridge bridge;

	public BridgeChromeClient(WebBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Returning false leaves ordinary prompts alone; only "bridge:..." and exactly
		// "bridge_poll:" are claimed.
		if (defaultValue == null || !(defaultValue.startsWith(EXEC_PREFIX) || defaultValue.equals(POLL_PREFIX))) {
			return false;
		}
		boolean trusted = url != null && (url.startsWith("file://") || bridge.isUrlWhiteListed(url));
		if (!trusted) {
			Logger.warn(TAG, "onJsPrompt", "拒绝非信任页面的调用: " + url);
			// Returning true after cancel keeps the default dialog from appearing; the page's
			// prompt receives no answer.
			result.cancel();
			return true;
		}
		String answer = "";
		if (defaultValue.equals(POLL_PREFIX)) {
			String js = bridge.callbackServer.getJavascript();
			answer = js == null ? "" : js;
		} else {
			try {
				// Example: "bridge:[\"PayService\",\"payNotifyCp\",\"p2\"]" yields service, action
				// and callbackId at indexes 0 to 2, while message carries the JSON args.
				JSONArray call = new JSONArray(defaultValue.substring(EXEC_PREFIX.length()));
				answer = bridge.serviceManager.exec(call.getString(0), call.getString(1), call.getString(2), message);
			} catch (JSONException e) {
				Logger.warn(TAG, "onJsPrompt", "调用格式错误: " + defaultValue, e);
			}
		}
		// A malformed call is still confirmed with the empty string, the same answer an
		// asynchronous call gets.
		result.confirm(answer);
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress is posted to the bridge handler as PROGRESS_UPDATE rather than applied here.
		Message.obtain(bridge.mHandler, WebBridge.PROGRESS_UPDATE, newProgress).sendToTarget();
	}
}
