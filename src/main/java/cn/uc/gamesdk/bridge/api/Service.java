package cn.uc.gamesdk.bridge.api;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 桥服务的基类: 页面脚本按服务名与action调用, ServiceManager注册时注入宿主ctx与webView.
 */
public abstract class Service {

	/** 桥宿主(WebBridge) */
	protected BridgeInterface ctx;

	/** 服务所在的webview */
	protected WebView webView;

	/**
	 * 执行页面调用的action
	 *
	 * @param action 方法名
	 * @param args 页面传入的json参数
	 * @param callbackId 页面回调ID
	 * @return 执行结果, action未知时可为null
	 */
	public abstract ServiceResult execute(String action, JSONObject args, String callbackId);

	/**
	 * action是否在页面调用的线程中同步执行
	 */
	public abstract boolean isSynch(String action);

	/** 桥销毁时释放资源 */
	public void onDestroy() {
		// Only the webview reference is dropped; ctx stays set.
		webView = null;
	}

	/** 向页面回送js */
	public void sendJavascript(String statement) {
		// ctx is injected by ServiceManager at registration, so this works only for a registered
		// service.
		ctx.sendJavascript(statement);
	}
}
