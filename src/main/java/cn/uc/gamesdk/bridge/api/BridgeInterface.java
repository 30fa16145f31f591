/*
 * Gives services three kinds of access to the host. The first is Android context and system
 * facilities that mirror Activity methods. The second is the page's URL checks and navigation
 * history. The third is sendJavascript, the return channel that ServiceManager uses to queue
 * asynchronous callback js for polling.
 */
package cn.uc.gamesdk.bridge.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Stack;

/**
 * 桥对服务暴露的宿主接口, 由WebBridge实现, 服务通过它访问界面、上下文并向页面回送js.
 */
public interface BridgeInterface {

	Activity getActivity();

	Context getContext();

	Context getApplicationContext();

	Context getBaseContext();

	AssetManager getAssets();

	ContentResolver getContentResolver();

	Resources getResources();

	String getPackageName();

	Object getSystemService(String name);

	WindowManager getWindowManager();

	Cursor managedQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

	Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

	void unregisterReceiver(BroadcastReceiver receiver);

	/** 当前访问页面的域名 */
	String getCurrentDomain();

	boolean isUrlWhiteListed(String url);

	boolean isFinishing();

	void finish();

	void runOnUiThread(Runnable action);

	/** 向页面回送一段js */
	void sendJavascript(String statement);

	void loadUrl(String url);

	/**
	 * BridgeWebViewClient calls this for every in-page navigation, with openExternal true for
	 * schemes other than http, https and file.
	 */
	void showWebPage(String url, boolean openExternal, boolean clearHistory, HashMap<String, Object> params);

	Stack<String> getUrls();

	boolean backHistory();

	void clearBridgeHistory();

	void bindBackButton(boolean isBind);

	/**
	 * BridgeWebViewClient calls this after each finished page load.
	 */
	void onUpdateWebviewHistory();
}
