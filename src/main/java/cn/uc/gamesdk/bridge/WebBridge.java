/*
 * Shows web pages for the SDK in a full-screen RelativeLayout that addView places in the host
 * Activity's window, and routes page loads, downloads, the back key and JavaScript callbacks. A
 * load goes loadUrl → loadUrlIntoView → appendParamsForUrl, then a prefix or whitelist check, then
 * on the UI thread a lazy initWebUI (initUI, then initNOUILogic) before the WebView loads the
 * page. The urls stack, currentUrl and state are shared by the loading, history, back-key and
 * lifecycle methods, and the static webViewRef and pendingRamCacheClear let a static call reach
 * the latest WebView. The host calls onResume, onPause, onStop and onDestroy in turn, and
 * subclasses supply topBar, bottomBar, backAction and onUpdateWebviewHistory.
 */
package cn.uc.gamesdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.bridge.api.BridgeInterface;
import cn.uc.gamesdk.bridge.api.ServiceManager;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.common.BackgroundExecutor;
import cn.uc.gamesdk.core.common.UrlParamParser;
import cn.uc.gamesdk.core.context.SdkContext;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.download2.HttpDownload;
import cn.uc.gamesdk.core.download2.BaseDownload;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.LoadingDialog;
import cn.uc.gamesdk.core.ui.view.window.WindowParamsFactory;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 桥最主要的控制类, 桥中UI的控制均在此类中.
 */
public class WebBridge implements RelativeLayoutSoftKeyboardDetect.KeyboardListener, BridgeInterface {
	/**
	 * Null until the first allowed load builds it through initWebUI, so most methods check it for
	 * null first.
	 */
	protected BridgeWebView webView;
	protected WebViewClient webViewClient;

	/**
	 * Created once by initNOUILogic with the WebView that exists at that moment; destoryBridgeRes
	 * calls its onDestroy.
	 */
	protected ServiceManager serviceManager; // jsbridge服务管理器
	/** 回调js函数管理 **/
	public CallbackServer callbackServer;
	/**
	 * Built once by initUI and reused later; addView and removeView attach and detach this layout,
	 * so initUI must run before addView.
	 */
	public RelativeLayoutSoftKeyboardDetect rootLayout;
	private View topBarView;

	protected int retryCount = 0;
	protected int timeoutMillis = 40000;
    /**
     * While true, onPause and onResume leave the WebView timers alone; pauseTimers acts on every
     * WebView in the process, not only this one.
     */
    protected boolean keepTimersRunning = true;

	private boolean backHistoryEnabled = true; //历史回退功能是否生效
	private boolean keyboardBackExitEnabled = true;//是否支持返回键退出
	private boolean backButtonBound = false; // 是否绑定了物理返回键
	/**
	 * loadUrlIntoView pushes each allowed page and pushUrl pushes too; javascript: urls never go
	 * on it. When it is empty, a null or blocked url ends the bridge through finish instead of
	 * stopping the current load.
	 */
	public Stack<String> urls = new Stack<String>(); // 在当前窗口跳转过的url统计
	/**
	 * Holds the last allowed url after parameters were appended; getCurrentDomain parses it and
	 * clearBridgeHistory pushes it back.
	 */
	public String currentUrl = null; //当前url

    private final static String JAVASCRIPT_PREFIX = "javascript:";
	private static final String FILE_PREFIX = "file://";
	/**
	 * Static and weak so that toClearWebviewRAMCacheOnce can reach the newest WebView without
	 * keeping it alive; each initUI call replaces it.
	 */
	private static WeakReference<WebView> webViewRef = null;

	private BridgeProgressBar progressBar = null; // 进度条

	private EditText inputEditText = null;
	private static final int TOP_BAR_ID = 1;

	/**
	 * Records a RAM cache clear asked for before any WebView existed; initUI carries it out once
	 * and resets it.
	 */
	private static boolean pendingRamCacheClear = false;

	public static final String CLASS_NAME = "WebBridge";

	private static int STATE_INIT = 0;
	private static int STATE_RESUMED = 1;
	private static int STATE_PAUSED = 2;
	/**
	 * Stays INIT until the first onResume, then RESUMED; finish and the back-key exit path in
	 * onKeyDown set PAUSED, and onPause skips pausing timers once PAUSED.
	 */
	private int state = WebBridge.STATE_INIT;

	protected Activity activity = null; // activity容器

	/**
	 * One Timer shared by all instances; its tasks run on the Timer's own background thread, not
	 * on the UI thread.
	 */
	private static final Timer timer = new Timer();

	public static final String LOADING_TIP_CONTENT = "正在加载";

	public WebBridge(Activity activity) {
		this.activity = activity;
 	}

	/**
	 * 为url拼接尾缀参数, url中已经带有的参数不再拼接
	 * @param localUrl 原始url
	 * @return 拼接尾缀参数之后的url
	 */
	private String appendParamsForUrl(String localUrl) {
		String url = localUrl;

		StringBuilder appendUrl = new StringBuilder(url);
		// When the parser returns null, the url comes back unchanged.
		Map<String, String> urlParams = UrlParamParser.parse(url);
        if (urlParams != null) {
			Map<String,String> appendParams = addAppendParamsValue(urlParams);
            for (String key : appendParams.keySet()) {
            	// Worked case: for a url with no '?', the first appended key gets '?' and every
            	// later key gets '&', because url is refreshed after each append.
            	char connector = url.lastIndexOf("?") == -1 ? '?' : '&';

            	// Skips a key already in the url as "&key=" or "?key=", so no parameter is
            	// appended twice.
            	String connectorAndKey = "&" + key + "=";
            	String leftQueryAndKey = "?" + key + "=";
            	if(url.contains(connectorAndKey) || url.contains(leftQueryAndKey))
            		continue;

            	appendUrl.append(connector + key + "=" + appendParams.get(key));
            	// Keeps url in step with the builder so the next pass sees the new '?' and the
            	// keys just added.
            	url = appendUrl.toString();
            }
        }
		return appendUrl.toString();
	}


	/**
	 * Deletes entries under the app cache directory older than daysOld days; with 0 the cutoff is
	 * the current time, so nearly everything goes.
	 */
	public static void clearCache(Context context, int daysOld) {
	    File cachesDir = context.getCacheDir();
	    clearCacheFolder(cachesDir, daysOld);
	}

	static int clearCacheFolder(File dir, int numDays) {

	    int deletedFiles = 0;
	    try {
	        if (dir!= null && dir.isDirectory()) {
	            File[] children = dir.listFiles();
	            for (File child:children) {
	                //first delete subdirectories recursively
	                if (child.isDirectory()) {
	                    // Recursion comes first so a directory is emptied before its own delete;
	                    // File.delete fails on a non-empty directory, and such a directory is
	                    // neither removed nor counted.
	                    deletedFiles += clearCacheFolder(child, numDays);
	                }

	                //then delete the files and subdirectories in this dir
	                if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
	                    if (child.delete()) {
	                        deletedFiles++;
	                    }
	                }
	            }
	        }
	    }
	    catch (Exception e) {
	        // Any exception stops the scan; the count of files deleted so far is still returned.
	        Log.e("WebBridge", String.format("Failed to clean the cache, error %s", e.getMessage()));
	    }
	    return deletedFiles;
	}

	/**
	 * 清除Android缓存文件
	 */
	public static void clearWebviewCache(Context gameApplicationContext){
		// Uses the application context so the app-wide cache directory and databases are cleared,
		// whatever context was passed in.
		Context appContext = gameApplicationContext.getApplicationContext();
		clearCache(appContext, 0);
    	appContext.deleteDatabase("webview.db");
    	appContext.deleteDatabase("webviewCache.db");
	}


	/**
	 * 添加尾缀值
	 * @param paramsMap 输入原有的尾缀值
	 * @return 添加尾缀值之后的结果
	 */
	private Map<String,String> addAppendParamsValue(Map<String, String> paramsMap){
		// Returns null both for a null map and for an empty one, because the result map is made
		// only when the first key arrives.
		Map<String,String> newParamsMap = null;
		if(paramsMap == null)
			return null;
		for (String key : paramsMap.keySet()) {
			String value = paramsMap.get(key);
			// Values the url already carries are kept; only empty ones are filled through
			// getAppendParamValue.
			if(StringUtils.isEmpty(value))
				value = this.getAppendParamValue(key);
			if(newParamsMap == null)
				newParamsMap = new HashMap<String,String>();
			newParamsMap.put(key, value);
		}
		return newParamsMap;
	}


	/**
	 * 获取到尾缀要添加的参数的值
	 * @param key 参数名
	 * @return 参数值, 未知参数返回空串
	 */
	private String getAppendParamValue(String key) {
		// Maps known keys to SDK globals ("gameid" and "gid" both give the game id); any other key
		// is logged and gets "".
		String result = "";
			if(StringUtils.isEmpty(key))
				result = "";
			else if("uid".equals(key))
				result = GlobalVars.ucid + "";
			else if("sid".equals(key))
				result = GlobalVars.currentSid;
			else if("gameid".equals(key))
				result = GlobalVars.gameParam.getGameId() + "";
			else if("gid".equals(key))
				result = GlobalVars.gameParam.getGameId() + "";
			else if("serverid".equals(key))
				result = GlobalVars.gameParam.getServerId() + "";
			else if("cpid".equals(key))
				result = GlobalVars.gameParam.getCpId() + "";
			else if("channelid".equals(key))
				result = SdkPreference.getChannelId();
			else{
				Logger.log(CLASS_NAME, "getAppendParamValue",
						"json", "server sent error info append is " + key, null, 62,
						AppConfig.moduleVersion);
				result = "";
			}
		return result;
	}


	/**
	 * 真正加载URL的地方, 对比WebBridge的loadUrl
	 *
	 * @param url 传入的url
	 */
	private void loadUrlIntoView(String url) {
		// A null url gives a toast; the bridge closes only if no page has been pushed yet, so a
		// bridge already showing pages stays open.
		if (url == null){
			runOnUiThread(new Runnable() {
				public void run() {
					if(urls.size()==0){
						finish();
					}
				}
			});
			ToastUtil.show("Url为空");
			return;
		}

		// Parameters are appended before the prefix checks, so the whitelist tests the final url.
		final String appendUrl = appendParamsForUrl(url);
		// javascript: urls run in the current page and leave the stack, currentUrl and the access
		// flag alone; they are dropped if the WebView does not exist yet.
		if (appendUrl.startsWith(JAVASCRIPT_PREFIX)) {
			Logger.debug(CLASS_NAME, "loadUrlIntoView", "WebBridge.loadUr = " + appendUrl);
			runOnUiThread(new Runnable() {
				public void run() {
					if (webView != null){
						webView.loadUrl(appendUrl);
					}
				}
			});
		} else if (appendUrl.startsWith(FILE_PREFIX) || this.isUrlWhiteListed(appendUrl)) {
			SdkContext.getInstance().setUrlAccessAllowed(true);
			currentUrl = appendUrl;

			if(!url.startsWith(JAVASCRIPT_PREFIX))
				Logger.debug(CLASS_NAME, "loadUrlIntoView", String.format("WebBridge: url=%s", appendUrl));

			runOnUiThread(new Runnable() {
				public void run() {
					// 首次加载的时候先初始化webview
					if (webView == null){
						// Builds the views on the UI thread, where WebView must be created, and
						// only for the first allowed load.
						initWebUI(appendUrl);
					}
					Logger.debug(CLASS_NAME, "initWebUI", "finished");

					// The url goes on the stack before loadUrl, so it stays there even if loadUrl
					// throws.
					urls.push(appendUrl);//加入url地址栈

					try {
						webView.loadUrl(appendUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// A blocked url either closes a bridge with no history or stops the current load and
			// keeps the shown page, then clears the access flag and shows a toast.
			runOnUiThread(new Runnable() {
				public void run() {
					if(urls.size()==0){
						finish();
					}else{
						webView.stopLoading();
					}
				}
			});
			SdkContext.getInstance().setUrlAccessAllowed(false);
			ToastUtil.show("Url="+ appendUrl +", 访问被禁止");
		}
    }



	/**清除webview的ram缓存*/
    public static void toClearWebviewRAMCacheOnce() {
        // On the global handler there are three cases: a live WebView is cleared at once, a
        // collected one is skipped, and if none has been made yet the clear is deferred to initUI.
        GlobalVars.globalHandler.post(new Runnable() {
			public void run() {
				if (webViewRef != null) {
					WebView v = webViewRef.get();
					if (v != null) {
						v.clearCache(false);
					}
				} else {
					// webview尚未创建, 等创建时再清除
					pendingRamCacheClear = true;
				}
			}
        });
    }
    
    /**
	 * 将桥的根布局添加到窗口中, 已显示时不重复添加
	 */
	public synchronized void addView() {
		// The isShowing check makes repeated calls add rootLayout only once.
		synchronized (shown) {
			if (!isShowing()) {
				// Factory params widened to fill the window; rootLayout must already exist from
				// initUI.
				WindowManager.LayoutParams floatParams = WindowParamsFactory.create();
				floatParams.width = WindowManager.LayoutParams.FILL_PARENT;
				floatParams.height = WindowManager.LayoutParams.FILL_PARENT;
				activity.getWindowManager().addView(rootLayout, floatParams);
				shown = true;
				SdkContext.getInstance().onWindowShown(this);
			}
		}
	}

	private Boolean shown = false;

	/**
	 * 返回键动作控制, 子类可重写
	 *
	 * @return 是否消费了返回事件
	 */
	protected boolean backAction(int keyCode, KeyEvent event) {
		// Returning false leaves the key event unconsumed, so normal handling goes on; subclasses
		// return true to take it.
		return false;
	}

	public boolean hasBackHistory() {
		return webView == null ? false : webView.canGoBack();
	}

	@Override
	public void clearBridgeHistory() {
		// Empties both stacks, then pushes currentUrl back, so the stack ends holding only the
		// current page.
		urls.clear();
		if (webView != null)
			webView.clearHistory();
		onUpdateWebviewHistory();
		if (currentUrl != null) {
			urls.push(currentUrl);
		}
	}

	public void clearWebview() {
		if (webView != null) 
			destoryBridgeRes();
		webView = null;
	}

	public void destoryBridgeRes(){
		if (webView != null) {
			// Stops loading first, then fires the page's JavaScript destroy event, then loads a
			// blank page so the old page stops running.
			webView.stopLoading();
			webView.loadUrl("javascript:try{bridge.require('bridge/channel').onDestroy.fire();}catch(e){console.log('exception firing destroy event from native');};");
			webView.loadUrl("about:blank");
        }
        if (serviceManager != null)
            serviceManager.onDestroy();
	}
	
	/**
	 * 关闭ucgame资源页面
	 */
	@Override
	public synchronized void finish() {
		// Only dismisses the loading dialog and marks the state PAUSED; the view is not removed
		// and the Activity is not finished here.
		try {
			LoadingDialog.dismiss();
			state = STATE_PAUSED;
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "finish", "INNER", "", e, 2, AppConfig.moduleVersion);
		}
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public Context getApplicationContext() {
		return activity.getApplicationContext();
	}

	@Override
	public AssetManager getAssets() {
		return activity.getAssets();
	}

	@Override
	public Context getBaseContext() {
		return null;
	}

	@Override
	public ContentResolver getContentResolver() {
		return null;
	}
	
	@Override
	public Context getContext() {
		return activity;
	}


    /**
     * 获取桥当前访问的域名, 没有host时返回localhost
     */
    @Override
    public String getCurrentDomain() {
        String domain = null;
        try {
            // An http url gives its host, a file url has an empty host and so gives "localhost",
            // and a malformed currentUrl gives null.
            java.net.URL url = new URL(currentUrl);
            domain = url.getHost();
            if(StringUtils.isBlank(domain)) {
            	domain = "localhost";
            }
            Logger.debug(CLASS_NAME, "getCurrentDomain", "domain = " + domain);
        } catch (MalformedURLException e) {
        	domain = null;
            Logger.debug(CLASS_NAME, "getCurrentDomain", "domain获取失败 ");
        }
        
        return domain;
    }

    /**
     * webview 历史中记录的真实 url
     *
     * @return 真实 URL
     */
    protected String getCurrentRealUrl() {
        String realUrl = "";
        // Reads the WebView's own back/forward list, which can differ from the urls stack after
        // redirects; webView must not be null.
        WebBackForwardList list = webView.copyBackForwardList();
        WebHistoryItem item = list.getCurrentItem();
        if ( item != null )
            realUrl = item.getUrl();
        return realUrl;
    }

	@Override
	public String getPackageName() {
		return null;
	}
	
	@Override
	public Resources getResources() {
		return null;
	}
	
	@Override
	public Object getSystemService(String name) {
		return null;
	}

	@Override
	public Stack<String> getUrls(){
		return urls;
	}

	@Override
	public WindowManager getWindowManager() {
		return activity.getWindowManager();
	}

	/**
	 * 回退webview的历史, 并通知js回退的目标url
	 *
	 * @return 是否发生了回退
	 */
	@Override
	public boolean backHistory(){
		boolean backed = false;
		if(backHistoryEnabled && webView != null) {
			if (webView.canGoBack()) {
				WebBackForwardList forwardList =  webView.copyBackForwardList();
				// The entry just before the current index is the page goBack will show.
				WebHistoryItem maxItem = forwardList.getItemAtIndex(forwardList.getCurrentIndex()-1);
				// Backslashes are doubled first and quotes escaped second, so a url containing a'
				// becomes a\' inside the single-quoted JS string, and the added backslash is not
				// doubled again.
				String historyUrl = String.valueOf(maxItem.getUrl()).replace("\\", "\\\\").replace("'", "\\'");
				// The event is queued before goBack, so the page being left is the one that
				// receives it.
				webView.loadUrl(JAVASCRIPT_PREFIX + "try{bridge.fireDocumentEvent('bridgebackhistory', {'historyToBack' : '" + historyUrl + "' }); }catch(e){console.log(e);};");
				webView.goBack();
				backed = true;
			}
			// 回退后稍后更新url地址栈
			timer.schedule(new TimerTask() {
					@Override
					public void run() {
						onUpdateWebviewHistory();
					}
				}, 100);
		}else{
			Logger.debug(CLASS_NAME, "backHistory", "Webbridge 返回历史没有生效");
		}
		return backed;
	}
	
	/**
	 * 设置此桥是否绑定物理返回键事件
	 */
	@Override
	public void bindBackButton(boolean isBind){
		// While bound, onKeyDown sends back presses to JavaScript instead of walking history.
		backButtonBound = isBind;
	}


	@Override
	public void onUpdateWebviewHistory(){
	}


	/**
	 * 创建根布局、webview、顶部栏、底部栏、进度条及隐藏的输入框
	 *
	 * @param firstLoadPath 首次打开桥时传递的url
	 */
	public void initUI(String firstLoadPath) {
		// Only the root is reused; the WebView, bars, progress bar and input box are made again on
		// every call.
		if(rootLayout == null){
			rootLayout = new RelativeLayoutSoftKeyboardDetect(this);
			rootLayout.setBackgroundColor(Color.TRANSPARENT);
			rootLayout.registerKeyboardListener(this);// 创建键盘监听器
		}

		// 根据当前版本创建对应chromeClient及webViewClient对象
		BridgeChromeClient chromeClient;
		// API 7 and later get BridgeChromeClient7, and API 11 and later get BridgeWebViewClient11.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			chromeClient = new BridgeChromeClient7(this);
		}
		else {
			chromeClient = new BridgeChromeClient(this);
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webViewClient = new BridgeWebViewClient11(this);
		} else {
			webViewClient = new BridgeWebViewClient(this);
		}
		
		webView = new BridgeWebView(this, chromeClient, webViewClient);
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			
			// Downloads must pass the download whitelist; API 9 and later use downloadByManager,
			// older systems hand the url to a browser.
			if(WebBridge.this.isDownUrlWhiteListed(url)){
				HttpDownload download = new HttpDownload();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					download.downloadByManager(url, contentDisposition,
							mimetype);
				} else {
					download.openInBrowser(url);
				}
			} else {
				ToastUtil.show("该下载链接未授权");
			}
			}
			
		});
		webView.setOnKeyListener(new View.OnKeyListener() {

	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	// Only key-up is handled; the menu key goes to SdkContext but the method still
	        	// returns false, so the WebView sees it as well.
	        	if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
	            	return backAction( keyCode, event );
	            } else if (keyCode == android.view.KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
	            	SdkContext.getInstance().onMenuKey(v);
	            }
	        	return false;
	       }
	   });

		// 保存webview引用, 如有待执行的内存缓存清除则执行一次
        webViewRef = new WeakReference<WebView>(webView);
		if (pendingRamCacheClear) {
			webView.clearCache(false);
			pendingRamCacheClear = false;
		}

		// Subclass hooks; null means no bar and no layout rule that refers to it.
		topBarView = this.topBar(firstLoadPath);
		View bottomBarView = this.bottomBar();

		if (topBarView != null) {
			topBarView.setId(TOP_BAR_ID);
			RelativeLayout.LayoutParams topLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dipToPx(TOP_BAR_HEIGHT_DIP));
			rootLayout.addView(topBarView, topLayout);
		}

		RelativeLayout.LayoutParams webviewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The WebView fills the space between the bars, or the whole root when neither bar is
		// given.
		if (topBarView != null) {
			webviewLayout.addRule(RelativeLayout.BELOW, topBarView.getId());
		}
		if (bottomBarView != null) {
			webviewLayout.addRule(RelativeLayout.ABOVE, bottomBarView.getId());
		}
		rootLayout.addView(webView, webviewLayout);

		RelativeLayout.LayoutParams progressBarLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dipToPx(4));
		// Added after the WebView so it draws over the page top; 4 dp tall, under the top bar when
		// there is one.
		progressBar = new BridgeProgressBar(activity, null,
				android.R.attr.seekBarStyle);
		if (topBarView != null) {
			progressBarLayout
					.addRule(RelativeLayout.BELOW, topBarView.getId());
		}
		rootLayout.addView(progressBar, progressBarLayout);

		if (bottomBarView != null) {
			RelativeLayout.LayoutParams bottomLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, which pins the bottom bar to the root's bottom edge.
			bottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			rootLayout.addView(bottomBarView, bottomLayout);
		}

		// Zero-size and GONE until showKeyboard shows it to take native text input for the page.
		inputEditText = new EditText(activity);
		RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(0,0);
		editTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		inputEditText.setLayoutParams(editTextParams);
		inputEditText.setVisibility(View.GONE);
		rootLayout.addView(inputEditText);
	}

	/**
	 * 初始化无ui逻辑，主要是指有关交互的内容.
	 */
	public void initNOUILogic() {
		// Both objects are created once, so calling this again keeps them; serviceManager stays
		// bound to the WebView that existed at the first call.
		if (serviceManager == null) {
			serviceManager = new ServiceManager(webView, this);
			serviceManager.init();
		}
		
		if (callbackServer == null) {
			// 初始化桥
			callbackServer = new CallbackServer();
		}
	}

	/**
	 * 初始化webview的UI及无ui逻辑
	 */
	public void initWebUI(String firstLoadUrl) {
        Logger.debug(CLASS_NAME, "init", "WebBridge.initWebUI()");
		Logger.trace(CLASS_NAME, "initWebUI", "enter", "");
        // UI first, because ServiceManager takes the WebView that initUI builds.
        this.initUI(firstLoadUrl);
		this.initNOUILogic();
		Logger.trace(CLASS_NAME, "initWebUI", "cost", "");
	}


	/**
	 * Both whitelist checks call TrustDomain.isUrlFromTrustDomain and differ only in the flag;
	 * this one is used for downloads.
	 */
	public boolean isDownUrlWhiteListed(String domainName) {
		return TrustDomain.isUrlFromTrustDomain(domainName, true);
	}

    @Override
	public boolean isFinishing() {
		return activity.isFinishing();
	}

	public boolean isShowing() {
		return shown;
	}

	/**
	 * 域名过滤
	 * 
	 * @param domainName 要检查的url
	 * @return 是否在白名单中
	 */
	@Override
	public boolean isUrlWhiteListed(String domainName) {
		return TrustDomain.isUrlFromTrustDomain(domainName, false);
	}

    /**
     * 加载网络页面
     * 
     * @param url
     */
	public void loadHttpUrlAsync(final String url) {
		// The user agent is read on the calling thread before the background fetch; webView must
		// already exist.
		final String userAgent = webView.getSettings().getUserAgentString();

		spinnerStart(LOADING_TIP_CONTENT , LoadingDialog.MODE_HIDE);
		BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					BaseDownload download = new BaseDownload(userAgent);
					// A null fetch result turns into a plain error message page.
					String html = download.fetch(url, null);

					if (html == null) {
						html = "网络没有响应，请稍后再试.";
					}
					final String runHtml = html;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The url serves as both base and history url, so relative links
							// resolve against it and history shows it.
							webView.loadDataWithBaseURL(url,
									runHtml, "text/html", "utf-8", url);
						}
                    });
					// spinnerStop posts to the UI queue after the load runnable, so the page load
					// is started before the spinner hides.
					spinnerStop();
				}
		});
	}
	
	/**
	 * 加载URL的真实入口
	 */
	@Override
	public void loadUrl(String url){
		// The public entry point, so every caller goes through parameter appending and the
		// whitelist.
		loadUrlIntoView(url);
	}

	@Override
	public Cursor managedQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	public void onDestroy() {
		Logger.debug(CLASS_NAME, "onDestroy", "onDestroy call");
		// Frees the WebView page and the services, and drops the progress bar so later
		// PROGRESS_UPDATE messages are ignored.
		destoryBridgeRes();
		progressBar = null;
		topBarView = null;
	}

	/**
	 * 处理返回键的点击事件: 绑定了返回键时通知js, 否则尝试回退历史
	 *
	 * @return 是否拦截了返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(CLASS_NAME, "==onKeyDown==");
		boolean backKeyProcessed = false;

		// Order of priority: JavaScript handler if bound, then history, then the exit rule.
		if (webView != null && keyCode == KeyEvent.KEYCODE_BACK) {

			if (backButtonBound) {
				String js = "javascript:bridge.fireDocumentEvent('backbutton');";
				loadUrl(js);
				backKeyProcessed = true;
			}
            else if (backHistory()) {
				backKeyProcessed = true;
            } 
			else if(keyboardBackExitEnabled)
				   state = STATE_PAUSED;
		}

		return backKeyProcessed;
	}


	@Override
	public void onKeyboardShow() {
	}

	@Override
	public void onKeyboardHide() {
	}
	
	public void onLowMemory(){
		Logger.warn(CLASS_NAME, "onLowMemory", "内存较低，请及时清理内存");
	}

	public void onNewIntent(final Intent intent) {
	}

	public void onPageFinished(final String url) {
	}

	public void onPageStarted(final String url) {
	}

	public void onPause() {
		Logger.debug(CLASS_NAME, "onPause", "onPause call");
        // Pauses timers only when the bridge is not already PAUSED and keepTimersRunning is false,
        // so with the default nothing is paused.
        if( state != STATE_PAUSED && webView != null){
        	if(!keepTimersRunning)
        		webView.pauseTimers();
        }
	}

	public void onReceiveJsBridgeConfig(final JSONObject jsBridgeConfig) {
	}

	public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
		// 根据错误码选择提示信息
		final String errorTip;
		// A timeout gets a "slow network" tip; every other error code gets the generic no-response
		// tip.
		if (errorCode == WebViewClient.ERROR_TIMEOUT) {
			errorTip = "网络加载较慢。如果有问题，请返回游戏后重试。";
		} else {
			errorTip = "网络没有响应，请稍后再试。";
		}

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A finishing Activity gets no dialog.
				if (WebBridge.this.isFinishing()) {
					return;
				}

				if (webView != null) {
					webView.stopLoading();
				}
				// Sets the Activity's progress to 100 and hides the spinner so no loading sign
				// stays after the failure.
				WebBridge.this.activity.setProgress(100);
				spinnerStop();
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage(errorTip);
					builder.setCancelable(false);
					builder.setNegativeButton("取消", null);
					builder.show();
					webView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Logger.warn(CLASS_NAME, "onReceivedError", "ui异常");
				}
			}
		});

	}

	public void onResume() {
		Logger.debug(CLASS_NAME, "onResume", "onResume call");
		WebView.enablePlatformNotifications();
        // The first resume only leaves INIT; later ones tell serviceManager and resume timers when
        // they are not kept running.
        if (state == STATE_INIT)
            state = STATE_RESUMED;
        else if ( webView != null ) {
			if(serviceManager != null) {
				this.serviceManager.onResume(keepTimersRunning);
			}
			if(!keepTimersRunning)
				webView.resumeTimers();
        }
		
	}

	public void onStop() {
		WebView.disablePlatformNotifications();
	}

	/**
	 * 查看url地址栈顶的url, 栈为空时返回空串
	 */
	public String peekAtUrlStack() {
		// Returns "" instead of throwing when the stack is empty.
		if (urls.size() > 0) {
			return urls.peek();
		} else
			return "";
	}

    public void privateClearWebviewCache(){
        // Clears the file cache with a cutoff of 0 days and both WebView databases, then the
        // WebView cache including disk files.
        clearWebviewCache(activity);
    	if (webView != null)
    		webView.clearCache(true);
    }

	/**
	 * 压入历史记录
	 * 
	 * @param url
	 */
	public void pushUrl(String url) {
		urls.push(url);
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return null;
	}

	/**
	 * 移除视图.
	 */
	public synchronized void removeView() {
		// The isShowing check makes removal happen once, to match addView.
		synchronized (shown) {
			if (isShowing()) {
				activity.getWindowManager().removeView(rootLayout);
				shown = false;
			}
		}
	}

	@Override
	public void runOnUiThread(Runnable action) {
		// Activity.runOnUiThread runs the action at once when already on the UI thread and posts
		// it otherwise.
		activity.runOnUiThread(action);

	}
	
	/**
	 * 桥内部有关js回调的发起点
	 * @param jsFormatString javascript有格式的js
	 */
	@Override
	public void sendJavascript(String jsFormatString){
		Logger.debug(CLASS_NAME, "sendJavascript", jsFormatString);
		// JavaScript is dropped quietly until initNOUILogic has created callbackServer.
		if (callbackServer != null)
			callbackServer.sendJavascript(jsFormatString);
	}


	public void setBackHistroyEnable(boolean isEnable) {
		this.backHistoryEnabled = isEnable;
	}

	public void setKeyboardBackExitEnable(boolean isable){
		this.keyboardBackExitEnabled = isable;
	}

	/**
	 * 显示键盘
	 * @param isPasswordInput 是否为密码键盘
	 * @param prevValue 先前值
	 * @param hintTipString 提示文字
	 * @param result 输入完成后的回调
	 */
	public void showKeyboard(boolean isPasswordInput,String prevValue,String hintTipString, final UniversalCallback<String> result) {
		// Does nothing before initUI has made the input box.
		if (inputEditText != null) {
			if (isPasswordInput)
				inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			else
				inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);

			inputEditText.setHint(hintTipString);
			inputEditText.setVisibility(View.VISIBLE);
			// 显示的时候清理输入框中的内容
			inputEditText.getEditableText().clear();
			inputEditText.getEditableText().append(prevValue);
			inputEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
			inputEditText.setSingleLine(true);
			inputEditText.setImeActionLabel("确定",
					EditorInfo.IME_ACTION_DONE);
			inputEditText.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) this.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(inputEditText, 0);
			/**edittext回车事件处理*/
			inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Fires on a Search or Done action, or on an Enter key-down without Shift;
					// Shift+Enter is left to the default handling.
					if ((actionId == EditorInfo.IME_ACTION_SEARCH
							|| actionId == EditorInfo.IME_ACTION_DONE
					        || ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
							&& (event == null || !event.isShiftPressed())) {
						if (inputEditText != null) {
							inputEditText.setVisibility(View.GONE);
						}
						// Hides the box, then passes code -2 and the typed text to the caller.
						result.callback(-2,inputEditText.getEditableText().toString());
						Logger.debug(CLASS_NAME, "showKeyboard", "finish press value = " + inputEditText.toString());
						return true;
					}

					return false;
				}
			});
		}
	}


	/**
	 * 显示url, 不在白名单中或要求外部打开时使用浏览器打开
	 *
	 * @param url 要显示的url
	 */
	@Override
	public void showWebPage(String url, boolean openExternal, boolean clearHistory,
							HashMap<String, Object> params) {
		Logger.debug(CLASS_NAME, "showWebPage",
				String.format("showWebPage(%s, %b, %b, HashMap", url,
						openExternal, clearHistory));

		// clearBridgeHistory pushes currentUrl back onto the stack.
		if (clearHistory) {
			clearBridgeHistory();
		}

		if (!openExternal) {
			if (url.startsWith(FILE_PREFIX) || (isUrlWhiteListed(url))) {
				if (clearHistory) {
					// Empties the stack again so that, once loadUrl pushes it, the new page is its
					// only entry.
					urls.clear();
				}
				this.loadUrl(url);
			} else {
				Logger.debug(
						CLASS_NAME,
								"showWebPage",
								String.format("showWebPage: Cannot load URL into webview since it is not in white list.  Loading into browser instead. (URL=%s)",
												url));
				try {
					// A url that is not whitelisted goes to an external viewer; if no Activity can
					// take it, a toast asks for a browser.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Logger.warn(CLASS_NAME, "showWebPage", "Error loading url " + url + e.getMessage());
					ToastUtil.show("请检查是否存在可用浏览器");
				}
			}
		} else {
			// openExternal always hands off to an external viewer, whatever the whitelist says.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Logger.warn(CLASS_NAME, "showWebPage", "Error loading url " + url + e.getMessage());
				ToastUtil.show("请检查是否存在可用浏览器");
			}
		}
	}
	
	/**
	 * 显示加载进度框
	 */
	public void spinnerStart(final String message, final int mode) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					// Clicking through stopLoadingListener stops the WebView load; mode is passed
					// straight to LoadingDialog.
					LoadingDialog.show(activity,  message, stopLoadingListener, mode);
				}
			});
		} catch (Exception e) {
			Logger.error(CLASS_NAME, "spinnerStart", "加载菊花异常", e);
		}
	}

	public void spinnerStop() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					LoadingDialog.hide(activity);
				}
			});
		} catch (Exception e) {
			Logger.error(CLASS_NAME, "spinnerStop", "加载菊花异常", e);
		}
	}

	public void stopLoading() {
		webView.stopLoading();
	}

	protected View topBar(String url) {
		return null;
	}

	@Override
	public void unregisterReceiver(final BroadcastReceiver receiver) {
	}

	/**
	 * Does nothing when no WebView exists.
	 */
	private View.OnClickListener stopLoadingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView != null) {
				webView.stopLoading();
			}
		}
	};

	protected View bottomBar() {
		return null;
	}

    /**{@link #progressBar}*/
	public static final int PROGRESS_UPDATE = 0;
    public static final int BOTTOM_BAR_HEIGHT_DIP = 55;
    public static final int TOP_BAR_HEIGHT_DIP = 44;

	/**
	 * Created with the default constructor, so it uses the Looper of the thread that builds this
	 * WebBridge.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PROGRESS_UPDATE:
				// msg.obj must be an Integer or the cast throws; updates after onDestroy are
				// dropped because progressBar is null.
				int progress = (Integer) msg.obj;
				if (progressBar != null) {
					progressBar.setProgress(progress);
				}
				break;
			default:
				break;
			}
		}
	};

}
