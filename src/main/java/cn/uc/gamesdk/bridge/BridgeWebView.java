/*
 * Wraps an Android WebView for the bridge: the constructor takes the activity from the WebBridge,
 * installs the chrome and view clients and then calls setup, which sets focus handling, JavaScript
 * interfaces, text, zoom, cache, DOM storage and database options. Several settings are applied by
 * method name through BridgeReflect. A shared WebviewOnTouchListener holds the scrollable flag:
 * setConfig changes it and touch handling reads it. onDraw may switch the view to a software layer
 * before each draw.
 */
package cn.uc.gamesdk.bridge;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.log.Logger;

import org.json.JSONObject;

/**
 * Webview的封装
 * 封装一些相关的dom操作
 *
 */
@SuppressLint("ViewConstructor")
public class BridgeWebView extends WebView {
	private static final String TAG = "BridgeWebView";

	/**
	 * Supplies the activity used as the view's context, and the application context used for the
	 * cache and database paths.
	 */
	private WebBridge bridge;
	/**
	 * Shared with the wrapper listener that setup installs, so a scrollable change made by
	 * setConfig applies from the next move event.
	 */
	private WebviewOnTouchListener touchListener;

	public BridgeWebView(final WebBridge bridge, final WebChromeClient webchromeClient, final WebViewClient webViewClient) {
		super(bridge.getActivity());

		this.bridge = bridge;

        // Blocks move events while scrolling is disabled
        this.touchListener = new WebviewOnTouchListener();
		// setup runs after this and installs a wrapper listener that replaces this one but still
		// delegates to touchListener.
		setOnTouchListener(touchListener);

		setWebChromeClient(webchromeClient);
		setWebViewClient(webViewClient);

		// setup is public, so calling it again reinstalls the touch wrapper and reapplies every
		// setting.
		setup();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableGPU(Canvas canvas) {
		// Layer types exist only from Honeycomb, so older versions keep their default drawing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Fall back to software rendering when the canvas is hardware accelerated
            try {
                 if(canvas.isHardwareAccelerated()){
                   setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                // A failure is only logged, and drawing continues with whatever layer type the
                // view already had.
                Logger.log("View", "disableGPU", "unknown", "", e, 2, AppConfig.moduleVersion);
            }
        }
    }

	private String getAppCachePath() {
		// App cache files go in the application's cache directory, which is used only when the
		// cache policy is 2.
		return bridge.getApplicationContext().getCacheDir().getAbsolutePath();
	}

	private String getDataBasePath() {
		// getDir creates the private directory if needed, and the platform prefixes its name with
		// app_, so the path ends in app_database.
		return bridge.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Runs on every draw before the WebView paints, so the check repeats each frame.
		disableGPU(canvas);
		super.onDraw(canvas);
	}

	public void setConfig(JSONObject config){
		Logger.debug(TAG, "setConfig", "config = " + config);
		// A null config leaves the current scrolling state untouched.
		if (config == null) return;

		// Only an explicit scrollable key changes the flag, and optBoolean falls back to true when
		// the value can't be read as a boolean. For example, {"scrollable":false} blocks move
		// events, while {"scrollable":"x"} turns them back on.
		if (config.has("scrollable")) {
			touchListener.scrollable = config.optBoolean("scrollable", true);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setup() {
		// Enable platform notifications of changes.
		WebView.enablePlatformNotifications();

		// Zero leaves the initial zoom to the WebView's default.
		this.setInitialScale(0);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        // Request focus
        this.requestFocusFromTouch();
        this.requestFocus();
        this.setFocusable(true);

        // Down and up events pull focus back to the view, but the return value still comes from
        // touchListener, so only move events can ever be consumed.
        this.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return touchListener.onTouch(v, event);
            }
        });

        // Build.VERSION.SDK is the API level as a string, so parsing it gives a plain number, e.g.
        // "16" becomes 16.
        int SDK_VERS = Integer.valueOf(Build.VERSION.SDK).intValue();
        // Console is exposed to page scripts only on API 7 and below.
        if (SDK_VERS <= Build.VERSION_CODES.ECLAIR_MR1) {
			this.addJavascriptInterface(new Console(), "console");
		}

		// API 17以下页面脚本可经js接口对象反射调用任意Java代码, 不注入
		if (SDK_VERS >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The object has no methods, so page scripts can see only that a UCGameSDK object
			// exists.
			this.addJavascriptInterface(new java.lang.Object() {

			}, "UCGameSDK");
		}

		final WebSettings settings = this.getSettings();
		// 设置编码
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置支持获取焦点
		settings.setNeedInitialFocus(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		// 开启插件
		settings.setPluginsEnabled(true);
		// 1.设置界面缩放按钮
		settings.setBuiltInZoomControls(false);
		// 2.支持缩放
		settings.setSupportZoom(true);
		// 修改文字布局使用＜平常＞
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// html启用javascript交互
		settings.setJavaScriptEnabled(true);

		// LOAD_DEFAULT uses cached pages while they are valid and fetches from the network
		// otherwise.
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		Class webSettingsClass = settings.getClass();

		//缓存策略
		Logger.debug(TAG, "setup", "app cache policy = " + SdkPreference.getWebCachePolicy());
        // Only policy 2 turns on the app cache, and any other value goes straight on to DOM
        // storage.
        switch (SdkPreference.getWebCachePolicy()) {
        case 2:
        {
			// APPCACHE设置
			settings.setAllowFileAccess(true);
			String appCachePath = getAppCachePath();
			// The cap is 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MB.
			BridgeReflect.invokeMethod(webSettingsClass, settings, "setAppCacheMaxSize", new Class[] { long.class }, new Object[] { 1024 * 1024 * 8L });
			BridgeReflect.invokeMethod(webSettingsClass, settings, "setAppCacheEnabled", new Class[] { boolean.class }, new Object[] { true });
			BridgeReflect.invokeMethod(webSettingsClass, settings, "setAppCachePath", new Class[] { String.class }, new Object[] { appCachePath });
        }
        default:
        	break;
        }

		// Enable DOM storage
		BridgeReflect.invokeMethod(webSettingsClass, settings, "setDomStorageEnabled", new Class[] { boolean.class }, new Object[] { true });
        // setNavDump is applied only below Honeycomb.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            settings.setNavDump(true);
        }

        BridgeReflect.invokeMethod(webSettingsClass, settings, "setPageCacheCapacity", new Class[] { int.class }, new Object[] { 20 });

		// Enable database
		BridgeReflect.invokeMethod(webSettingsClass, settings, "setDatabaseEnabled", new Class[] { boolean.class }, new Object[] { true });

		String databasePath = getDataBasePath();
		// Database files go into the private directory returned by getDataBasePath.
		BridgeReflect.invokeMethod(webSettingsClass, settings, "setDatabasePath", new Class[] { String.class }, new Object[] { databasePath });
	}

    private static class WebviewOnTouchListener implements View.OnTouchListener {
        /**
         * Starts as true, so move events pass through until setConfig turns scrolling off.
         */
        public boolean scrollable = true;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returns true, consuming the event, only for ACTION_MOVE while scrolling is off. Down
            // and up events, and every event while scrolling is on, return false, so the WebView
            // still handles taps and focus.
            if (!scrollable && event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            return false;
        }
    }
}
