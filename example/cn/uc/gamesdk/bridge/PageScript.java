/*
 * Drives a WebBridge the way a page script would, because page scripts do not run under
 * Robolectric. Service calls and poll requests go straight into BridgeChromeClient.onJsPrompt, and
 * the answers are read back from JsPromptResult objects. A PageScript either opens PAGE in a new
 * bridge or wraps a bridge the SDK already opened, in which case it takes that bridge's
 * currentUrl. Synchronous results come back from call. Asynchronous results are queued as callback
 * js, fetched with poll or waitCallback, and unpacked with callbackMessage and message.
 */
package cn.uc.gamesdk.bridge;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * 页面脚本的替身（Robolectric 下页面脚本不运行）: 以页面脚本的方式经桥的prompt入口调用服务、轮询回调js.
 */
public class PageScript {
	static final String PAGE = "file:///android_asset/ucgamesdk/ui/ucgamesdk_default/user/index.html";

	final WebBridge bridge;
	final BridgeChromeClient chrome;
	private final String pageUrl;

	/** 在桥中打开一个页面 */
	PageScript(Activity activity) {
		this(open(activity), PAGE);
	}

	/** SDK 已打开的页面 */
	public PageScript(WebBridge bridge) {
		this(bridge, bridge.currentUrl);
	}

	private PageScript(WebBridge bridge, String pageUrl) {
		this.bridge = bridge;
		this.pageUrl = pageUrl;
		// The cast expects the bridge to have installed a BridgeChromeClient or a subclass on its
		// webview; anything else throws ClassCastException.
		chrome = (BridgeChromeClient) bridge.webView.getWebChromeClient();
	}

	private static WebBridge open(Activity activity) {
		WebBridge bridge = new WebBridge(activity);
		bridge.loadUrl(PAGE);
		return bridge;
	}

	/** 页面脚本的调用: prompt(args, "bridge:[service, action, callbackId]"), 返回prompt的结果(取消时为null) */
	String call(String pageUrl, String service, String action, String callbackId, JSONObject args) {
		// A one-element array lets the anonymous receiver record whether the prompt was confirmed
		// or cancelled.
		final boolean[] confirmed = new boolean[1];
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
				confirmed[0] = r.getResult();
			}
		});
		// onJsPrompt returns true for every "bridge:" prompt, including one it cancels for an
		// untrusted URL. The assertion therefore only checks that the prompt was claimed; a cancel
		// shows up as the null below.
		assertTrue(chrome.onJsPrompt(bridge.webView, pageUrl, args.toString(),
				"bridge:" + new JSONArray().put(service).put(action).put(callbackId), result));
		// A cancel leaves confirmed false, so a rejected call returns null, while an accepted
		// asynchronous call returns the empty string.
		return confirmed[0] ? result.getStringResult() : null;
	}

	public String call(String service, String action, String callbackId, JSONObject args) {
		return call(pageUrl, service, action, callbackId, args);
	}

	/** 页面轮询排队的回调js, 没有时为空串 */
	String poll() {
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
			}
		});
		// For a trusted URL the answer is always confirmed, and an empty queue confirms the empty
		// string.
		chrome.onJsPrompt(bridge.webView, pageUrl, "", "bridge_poll:", result);
		return result.getStringResult();
	}

	/** 等待异步结果的回调js */
	public String waitCallback() throws Exception {
		// Up to 200 rounds of 50 ms each, roughly ten seconds, before giving up with "".
		for (int i = 0; i < 200; i++) {
			// Running pending main-looper tasks first lets work posted to the UI thread finish
			// before the queue is read.
			ShadowLooper.idleMainLooper();
			String js = poll();
			if (js.length() > 0) {
				return js;
			}
			Thread.sleep(50);
		}
		return "";
	}

	/** 结果 {status, message, keepCallback} 中的message */
	public static JSONObject message(String answer) throws Exception {
		return new JSONObject(answer).getJSONObject("message");
	}

	/** 回调js bridge.callbackSuccess('id',{...}); 中的message */
	public static JSONObject callbackMessage(String js, String callbackId) throws Exception {
		// Example: callbackId "p1" gives the prefix "bridge.callbackSuccess('p1',". Stripping the
		// trailing ");" with length - 2 leaves the JSON built by ServiceResult.getJSONString.
		String prefix = "bridge.callbackSuccess('" + callbackId + "',";
		assertTrue(js, js.startsWith(prefix) && js.endsWith(");"));
		return message(js.substring(prefix.length(), js.length() - 2));
	}
}
