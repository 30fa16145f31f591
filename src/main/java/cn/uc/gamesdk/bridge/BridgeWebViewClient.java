/*
 * Passes page start, finish and error events to the WebBridge and sends every in-page navigation
 * through bridge.showWebPage. Each start arms a delayed timeout check. loadSeq counts loads, so
 * any later start, finish or error invalidates the checks still pending.
 */
package cn.uc.gamesdk.bridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 桥的webview client: 把页面的开始、完成与出错交给桥; 页面内的跳转经桥打开(非信任域名与其他协议交给外部应用);
 * 页面在 timeoutMillis 内未加载完成时按超时出错处理.
 */
public class BridgeWebViewClient extends WebViewClient {

	protected final WebBridge bridge;
	/** 当前加载的序号, 页面完成或重新开始加载后旧的超时检查失效 */
	private int loadSeq = 0;

	public BridgeWebViewClient(WebBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Schemes other than http, https and file are passed with openExternal true. Returning
		// true stops the WebView from loading the URL itself.
		boolean web = url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://");
		bridge.showWebPage(url, !web, false, null);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, final String url, Bitmap favicon) {
		// Example: a start sets loadSeq to 1, and a finish raises it to 2, so that start's check
		// sees 2 ≠ 1 and does nothing. Without a finish or error, the check reports ERROR_TIMEOUT
		// after timeoutMillis.
		final int seq = ++loadSeq;
		bridge.mHandler.postDelayed(new Runnable() {
			public void run() {
				if (seq == loadSeq) {
					loadSeq++;
					bridge.onReceivedError(ERROR_TIMEOUT, "timeout", url);
				}
			}
		}, bridge.timeoutMillis);
		bridge.onPageStarted(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		loadSeq++;
		bridge.onPageFinished(url);
		bridge.onUpdateWebviewHistory();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		loadSeq++;
		bridge.onReceivedError(errorCode, description, failingUrl);
	}
}
