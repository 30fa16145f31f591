/*
 * Fetches the system configuration from the server, keeps a copy on disk, and applies it to global
 * SDK state. requestSystemConfig posts the request and, on success, passes the data to
 * parseResponse. parseResponse starts a background write that also stores the file's MD5, then
 * calls setSystemConfig, which runs a fixed series of parsers that fill server URLs, trust
 * domains, logging, webview cache, feature switches and the si value. loadSystemConfig is the
 * offline path: readLocalFile reads the internal file when its MD5 matches the stored one, and the
 * bundled asset otherwise. waitForSystemConfig and requestSystemConfigAsync coordinate through
 * requestState, waitLock and resultCallback so a synchronous caller can block until a request
 * ends.
 */
package cn.uc.gamesdk.core.control;

import android.text.TextUtils;

import cn.uc.gamesdk.bridge.TrustDomain;
import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.channel.PackParamIni;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.ClientConfig;
import cn.uc.gamesdk.core.config.GameSdkFlags;
import cn.uc.gamesdk.core.config.LoginFaceConfig;
import cn.uc.gamesdk.global.FeatureSwitch;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.config.UrlParamStore;
import cn.uc.gamesdk.core.consts.UCLoginFaceType;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.pay.config.UpdateController;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.login2.SystemConfigData;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.login.PasswordUpdateConfig;
import cn.uc.gamesdk.core.exitdialog.ExContentLayoutFactory;
import cn.uc.gamesdk.core.exitdialog.ctrl.ExDialogCtrl;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginItem;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginRegistry;
import cn.uc.gamesdk.core.tip.PromptView;
import cn.uc.gamesdk.core.util.FileUtil;
import cn.uc.gamesdk.core.util.StreamUtils;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.security.DigestUtil;
import cn.uc.gamesdk.core.security.KeyManager;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK系统配置控制类
 * 
 */
public class SystemConfigCtrl {
	private static final String TAG = "SystemConfigCtrl";
	
	//请求状态
	private static final int STATE_IDLE = 0;//空闲
	/**
	 * Set at the start of requestSystemConfig; isRequesting checks only for this value.
	 */
	private static final int STATE_REQUESTING = 1;//请求中
	/**
	 * Set when requestSystemConfig returns normally, whether or not the response succeeded;
	 * isRequesting treats it the same as STATE_IDLE.
	 */
	private static final int STATE_DONE = 2;//已完成
	
	/**
	 * The same name is used for the internal-storage copy and the bundled asset copy.
	 */
	private static final String CONFIG_FILE_NAME = "uc_systemConfig.json";
	
	/** systemConfig配置文件存储路径*/
	private static final String localConfigPath = GlobalVars.context.getFilesDir().getAbsolutePath() + File.separator + CONFIG_FILE_NAME;
	/**
	 * Relative asset path, opened by readLocalFile whenever isFileModified reports the internal
	 * file as changed or absent.
	 */
	private static final String assetConfigPath = "ucgamesdk" + File.separator + "config" + File.separator + CONFIG_FILE_NAME;
	
	/**
	 * SystemConfig 当前请求状态, 同一时间只能有一个请求
	 */
	private static int requestState = STATE_IDLE;

	/** 等待锁 */
	private static Object waitLock = new Object();
	
	/** 结果回调 */
	private static UniversalCallback<Boolean> resultCallback = null;
	
	/**
	 * 解析请求system.config接口返回的数据
	 * 
	 * @param response 服务端返回的数据
	 */
	private static void parseResponse(SdkResponse response) {
		// Exceptions are logged here and not rethrown, so requestSystemConfig still goes on to its
		// update check and state change.
		try {
			JSONObject data = response.getData();
			
			// Only starts a thread, so setSystemConfig below runs without waiting for the file
			// write to finish.
			saveToLocalFile(data);
			
			setSystemConfig(data);
		} catch (Exception e) {
			Logger.log(TAG, "parseSystemConfig", "json", "数据解析错误", e, 3, AppConfig.moduleVersion);
		}
	}

	/**
	 * Writes the JSON text to internal storage on a new thread, then stores that file's MD5 in
	 * SdkPreference. isFileModified later compares against this digest, so a file altered by
	 * anything else is treated as modified and the asset copy is read instead. Returns
	 * immediately.
	 */
	public static void saveToLocalFile(final JSONObject data) {
		new Thread("writeToLocalFile") {
			@Override
			public void run() {
				// The digest below is taken from the file just written, so it matches what
				// isFileModified will hash next time.
				FileUtil.writeFile(localConfigPath, data.toString());
				
				//保存system.config文件的MD5值
				FileInputStream configInputStream = null;
				try {
					configInputStream = new FileInputStream(new File(localConfigPath));
					SdkPreference.setSystemConfigFileMd5(DigestUtil.md5(configInputStream));
				} catch (FileNotFoundException e) {
					//当前准备好的文件删除
					File file = new File(localConfigPath);
					// If the written file cannot be reopened, it is removed so no file remains
					// without a stored digest; a failed delete is only logged.
					if (!file.delete()) {
						Logger.log(TAG, "writeToLocalFile", "resource", localConfigPath + "文件删除失败", e, 3, AppConfig.moduleVersion);
					}
				} finally {
					// The stream is closed in finally whether or not hashing succeeded.
					try {
						if (configInputStream != null) {
							configInputStream.close();
						}
					} catch (IOException e) {
						Logger.warn(TAG, "writeToLocalFile", "关闭文件流时出现异常");
					}
				}
			}; 
		}.start();
	}

	/**
	 * 解析 host 配置
	 * 
	 * @param data 返回的json对象
	 * @param clientConfigObject clientConfig节点
	 * @throws JSONException JSON解析异常
	 */
	private static void parseHostConfig(JSONObject data, JSONObject clientConfigObject) throws JSONException {
		// 接入层地址
		
		JSONArray hostArray = null;
		
		//优先读取clientConfig节点的host配置
		if (clientConfigObject.has("host")) {
			// A clientConfig "host" array wins over the top-level one. If neither exists,
			// getJSONArray throws, and setSystemConfig's catch then skips every parser after this
			// one.
			hostArray = clientConfigObject.getJSONArray("host");
		}
		else {
			hostArray = data.getJSONArray("host");
		}
		
		//使用测试域名
		if (GlobalVars.debugMode) {
			// In debug mode "host_debug" replaces the chosen array, but only when it sits under
			// the clientConfig node.
			if (clientConfigObject.has("host_debug")) {
				Logger.debug(TAG, "parseHostConfig", "使用hostDebug参数");
				hostArray = clientConfigObject.getJSONArray("host_debug");
			}
		}

		// Existing URLs are dropped before refilling, so scopes absent from the new config
		// disappear; an element that throws below leaves the map partly filled.
		ServerUrls.clearServerUrls();

		// Each element needs string "scope" and "url" fields, e.g. {"scope":"a","url":"u"} leads
		// to putServerUrl("a","u").
		for (int index = 0, size = hostArray.length(); index < size; index++) {
			JSONObject jo = hostArray.getJSONObject(index);
			
			String scope = jo.getString("scope");
			String url = jo.getString("url");
			
			ServerUrls.putServerUrl(scope, url);
		}
	}
	
	/**
	 * 请求system config接口(同步方式)
	 * 判断是否存在si值
	 * 不存在，请求system.config接口获取si值
	 */
	public synchronized static boolean waitForSystemConfig() {
		// Returns true at once when an si value is already stored. Otherwise it blocks until a
		// request ends and reports only whether an si now exists.
		if (!SdkPreference.hasSi()) {
			Logger.debug(TAG, "waitSystemConfigResult", "尚未获得si");
			
			//判断是否正在请求中
			if (isRequesting()) {
				// A request is marked in progress, so a callback is installed for
				// requestSystemConfigAsync to fire when its request ends, and this thread waits on
				// waitLock.
				try {
					Logger.debug(TAG, "waitSystemConfigResult", "SystemConfig 请求正在进行中");
					
					//加回调，等待si请求完毕
					waitLock = new Object();
					resultCallback = new UniversalCallback<Boolean>() {

						@Override
						public void callback(Integer requestCode, Boolean data) {
							synchronized (waitLock) {
								waitLock.notify();
							}
						}
					};
					synchronized (waitLock) {
						// Rechecked while holding waitLock, so no wait starts if the state already
						// left STATE_REQUESTING.
						if (isRequesting()) {
							waitLock.wait();
						}
					}
					
					//防止回调没有执行,重新请求一次
					if (!SdkPreference.hasSi()) {
						// If there is still no si after waking, a request is made directly on this
						// thread.
						requestSystemConfig();
					}
					
				} catch (Exception e) {
					Logger.log(TAG, "waitSystemConfigResult", "INNER", e.getMessage(), e, 3, AppConfig.moduleVersion);
				}
			} else {
				Logger.debug(TAG, "waitSystemConfigResult", "没有正在进行的 SystemConfig 请求");
				
				// No request in progress: the request runs synchronously on the caller's thread.
				requestSystemConfig();
			}
			
			// The return value depends only on whether an si is stored, not on whether the HTTP
			// call succeeded.
			boolean isExistSi = SdkPreference.hasSi();
			Logger.debug(TAG, "waitSystemConfigResult", "已完成 SystemConfig 请求, isExistSi="+isExistSi);
			
			return isExistSi;
		}
		
		return true;
	}

	/**
	 * system.config异步请求<br />
	 * 注意：只要开启调用，无论是否需要发送请求，resultCallback回调都会执行！
	 */
	public static void requestSystemConfigAsync() {
		// Runs requestSystemConfig on a new thread, then fires any callback left by
		// waitForSystemConfig with requestCode -2 and true, whatever the outcome of the request.
		new Thread("asyncSystemConfigThread") {

			@Override
			public void run() {
				requestSystemConfig();
				
				if (resultCallback != null) {
					resultCallback.callback(-2, true);
					// Cleared after use so the callback fires only once.
					resultCallback = null;
				}
			}
			
		}.start();
	}

	/**
	 * 保存至内存中供全局调用
	 * 
	 * @param data 
	 */
	private static void setSystemConfig(JSONObject data) {
		try {
			// Null data is logged and leaves all global state unchanged.
			if (data == null) {
				Logger.log(TAG, "setSystemConfig", "resource", "systemConfig 返回的data为null", null, 63, AppConfig.moduleVersion);
				return;
			}
			
			JSONObject clientConfigObject;
			
			// When a "clientConfig" node exists it supplies client parameters and takes priority
			// for most other keys; otherwise the top-level object plays both roles. If the key
			// holds a non-object, optJSONObject gives null and the parsers below fail into the
			// catch.
			if (data.has("clientConfig")) {
				clientConfigObject = data.optJSONObject("clientConfig");
			}
			else {
				clientConfigObject = data;
			}

			// 解析客户端配置参数.
			parseClientConfig(clientConfigObject);

			// The steps run in order and the first exception stops the rest. For example, a
			// missing host array leaves trust domains, log, cache and si unparsed, while client
			// settings from the line above stay applied.
			parseHostConfig(data, clientConfigObject);
			
			parseTrustDomain(data, clientConfigObject);
			
			// 解析下载域名
			parseTrustDownloadDomain(data, clientConfigObject);
			
			// 日志配置参数
			parseLogConfig(data, clientConfigObject);
			
			// 解析Webview缓存配置
			parseAppCacheConfig(data, clientConfigObject);
			
			//解析SI
			parseSi(data);

		} catch (Exception e) {
			// Logs the full data JSON; settings applied before the failure are kept.
			Logger.log(TAG, "setSystemConfig", "json", data.toString(), null, 62, AppConfig.moduleVersion);
		}
	}

	/**
	 * 解析 trustDomain 节点
	 * 
	 * @param data
	 * @param clientConfigObject clientConfig节点
	 * @throws JSONException JSON解析异常
	 */
	private static void parseTrustDomain(JSONObject data, JSONObject clientConfigObject) throws JSONException {
		// The trust domain list is replaced only when an array is found. If neither location has
		// one, the previous list stays, unlike trustDownloadDomain, which falls back to defaults.
		JSONArray trustDomainArray = null;
		if (clientConfigObject.has("trustDomain")) {
			trustDomainArray = clientConfigObject.optJSONArray("trustDomain");
		} else {
			trustDomainArray = data.optJSONArray("trustDomain");
		}
		
		if (!(trustDomainArray == null)) {
			TrustDomain.trustDomainList.clear();
			for (int index = 0, size = trustDomainArray.length(); index < size; index++) {
				String domain = trustDomainArray.getString(index);
				TrustDomain.trustDomainList.add(domain);
			}
		}
	}
	
	/**
	 * 访问System.config接口
	 */
	public synchronized static void requestSystemConfig() {
		// Synchronized on the class, like waitForSystemConfig, so the two never run at the same
		// time. The state is marked before any work begins.
		requestState = STATE_REQUESTING;
		
		SystemConfigData requestData = new SystemConfigData();
		
		//判断是否测试环境
		requestData.setDebug(GlobalVars.debugMode);
			
		//打包配置文件是否修改过，修改过则强制请求
		boolean isForceRequest = PackParamIni.isPackFileChanged(ToastUtil.getContext());
		
		// isForceRequest is true when the packaged parameter file has changed and is handed to
		// postWithFlag alongside the request data.
		SdkResponse response = HttpWorker2.postWithFlag(ServerUrls.getHostUrl(), "system.config", requestData, isForceRequest, AppConfig.moduleVersion);
		
		// An unsuccessful response changes nothing except the final state, so previously applied
		// config stays in effect.
		if (response.isSuccess()) {
			//设置一次强制请求成功后，不再请求system.config
			if (isForceRequest) {
				// The pack file MD5 is saved only after a successful forced request, so a failed
				// one is forced again on the next call.
				PackParamIni.savePackFileMd5();
			}
			
			parseResponse(response);

			//更新频率为0时立即检测更新
			if ((response.getUpdateFreq() == 0) && UpdateController.updateEnabled) {
				UpdateController.asyncCheckDownload(0);
			}
		}
		
		// If anything above throws, this line is skipped and the state stays at STATE_REQUESTING.
		requestState = STATE_DONE;
	}

	/**
	 * 解析客户端参数.
	 * 
	 * @param returnJson 服务端返回的json对象
	 * @throws JSONException 
	 */
	private static void parseClientConfig(JSONObject returnJson) throws JSONException {
		// The whole node goes to ClientConfig before the individual keys are read.
		ClientConfig.set(returnJson);
		
		// 解析流控时间段参数配置
		if (returnJson.has("apiLimitPeriod")) {
			// The numeric keys that follow share one pattern: a present key is read with the
			// current global as the default, and only positive values replace it. For example,
			// apiLimitPeriod 0 is logged and the old value is kept.
			int period = returnJson.optInt("apiLimitPeriod", GlobalVars.apiLimitPeriod);
			if (period > 0) {
				GlobalVars.apiLimitPeriod = period;
			} else {
				Logger.log(TAG, "parseClientConfig", "json", "apiLimitPeriod = " + period, null, 62, AppConfig.moduleVersion);
			}
		}

		// 解析流控次数参数配置
		if (returnJson.has("apiLimitCount")) {
			int count = returnJson.optInt("apiLimitCount", GlobalVars.apiLimitCount);
			if (count > 0) {
				GlobalVars.apiLimitCount = count;
			} else {
				Logger.log(TAG, "parseClientConfig", "json", "apiLimitCount = " + count, null, 62, AppConfig.moduleVersion);
			}
		}
		
		//解析消息中心地址
		if (returnJson.has("msg")) {
			ServerUrls.setMsgUrl(returnJson.optString("msg", ServerUrls.getMsgUrl()));
		}
		
		//解析进入游戏 后开始显示tips的时间配置.
		if (returnJson.has("firstTipsDispalyTime")) {
			int firstTipsDispalyTime = returnJson.optInt("firstTipsDispalyTime", GlobalVars.firstTipsDispalyDelay);
			if (firstTipsDispalyTime > 0) {
				GlobalVars.firstTipsDispalyDelay = firstTipsDispalyTime;
			} else {
				Logger.log(TAG, "parseClientConfig", "json", "firstTipsDispalyTime = " + firstTipsDispalyTime, null, 62, AppConfig.moduleVersion);
			}
		}
		
		//解析获取提示配置接口轮询时间
		if (returnJson.has("getTipsInfoTime")) {
			int getTipsInfoTime = returnJson.optInt("getTipsInfoTime", GlobalVars.getTipsInfoDelay);
			if (getTipsInfoTime > 0) {
				GlobalVars.getTipsInfoDelay = getTipsInfoTime;
			} else {
				Logger.log(TAG, "parseClientConfig", "json", "getTipsInfoTime = " + getTipsInfoTime, null, 62, AppConfig.moduleVersion);
			}
		}
		
		//解析 两条Tips弹出的间隔时间 配置
		if (returnJson.has("tipsShowBlankPeriod")) {
			int tipsShowBlankPeriod = returnJson.optInt("tipsShowBlankPeriod", GlobalVars.tipsShowInterval);
			if (tipsShowBlankPeriod > 0) {
				GlobalVars.tipsShowInterval = tipsShowBlankPeriod;
			} else {
				Logger.log(TAG, "parseClientConfig", "json", "tipsShowBlankPeriod = " + tipsShowBlankPeriod, null, 62, AppConfig.moduleVersion);
			}
		}
		
		//解析UC登录界面类型
		if (returnJson.has("loginUISwitchByUC")) {
			int loginUISwitchByUC = returnJson.optInt("loginUISwitchByUC", 0);
			// The value is matched against enum ordinals; any other number, such as 7, selects
			// DEFAULT. An absent key leaves faceType unchanged.
			if (UCLoginFaceType.USE_STANDARD.ordinal() == loginUISwitchByUC) {
				LoginFaceConfig.faceType = UCLoginFaceType.USE_STANDARD;
			} else if (UCLoginFaceType.USE_WIDGET.ordinal() == loginUISwitchByUC) {
				LoginFaceConfig.faceType = UCLoginFaceType.USE_WIDGET;
			} else {
				LoginFaceConfig.faceType = UCLoginFaceType.DEFAULT;
			}
		}
		
		// 游戏配置是否需要重置配置文件中的UI资源
		if (returnJson.has("resetUI")) {
			// getInt throws on a non-numeric value, which ends parseClientConfig and all later
			// parsers. An absent key resets the flag to 0 on every parse.
			int resetUI = returnJson.getInt("resetUI");
			SdkPreference.setResetUi(resetUI);
		} else {
			SdkPreference.setResetUi(0);
		}

		//发送心跳时间间隔
		if(returnJson.has("sendUserAliveInterval")){
			// An unparseable value defaults to 60; an absent key falls back to the stored
			// heartbeat interval.
			int time = returnJson.optInt("sendUserAliveInterval", 60);
			CaptchaManager.setUserAliveInterval(time);
		}else{
			CaptchaManager.setUserAliveInterval(SdkPreference.getHeartbeatInterval());
		}
		
		if (returnJson.has("securityKey")) {
			// A non-empty key is saved and then loaded into memory. An empty one is only logged,
			// while an absent key also triggers fetchKey.
			String newKey = returnJson.optString("securityKey", "");
			if (TextUtils.isEmpty(newKey)) {
				Logger.log(TAG, "parseClientConfig", "unknown", "密钥未下发", null, 62, AppConfig.moduleVersion);
			} else {
				KeyManager.saveKey(newKey);
				KeyManager.loadKey();
			}
		} else {
			Logger.log(TAG, "parseClientConfig", "unknown", "密钥未下发", null, 62, AppConfig.moduleVersion);
			
			KeyManager.fetchKey();
		}
		
		//是否隐藏悬浮按钮
		if (returnJson.has("floatHidden")) {
			// A negative or unparseable value is logged and treated as 0. Only 1 hides the
			// floater, so a value like 2 leaves floaterDisabled false.
			int floatHiddenMode = returnJson.optInt("floatHidden", -1);
			if (floatHiddenMode < 0) {
				Logger.log(TAG, "parseClientConfig", "", "是否隐藏悬浮按钮配置错误", null, 62, AppConfig.moduleVersion);
				floatHiddenMode = 0;
			}
			GameSdkFlags.floaterDisabled = floatHiddenMode == 1 ? true : false;
		}
		
		//自动登录提示显示次数
		if (returnJson.has("loginTipsShowTime")) {
			// A negative or unparseable value is logged and replaced with 3 before it reaches
			// PromptView.
			int loginTipsShowStrategyTime = returnJson.optInt("loginTipsShowTime", -1);
			if (loginTipsShowStrategyTime < 0) {
				Logger.log(TAG, "parseClientConfig", "", "自动登录tips显示时间配置错误", null, 62, AppConfig.moduleVersion);
				loginTipsShowStrategyTime = 3;
			}
			PromptView.setMaxCount(loginTipsShowStrategyTime);
		}
		
		//解析弱密码修改配置
		parsePasswordUpdateConfig(returnJson);
		
		//解析多开关配置
		parseSwitchConfig(returnJson);

		//解析URL追加参数配置
		parseUrlAppendParams(returnJson);

		//解析第三方登录配置项
		parseThirdPartyConfig(returnJson);
		
		//解析退出对话框列表对象
		parseExitDialogConfig(returnJson);
	}

	/**
	 * 解析 trustDownloadDomain 节点
	 * 
	 * @throws JSONException 
	 */
	private static void parseTrustDownloadDomain(JSONObject data, JSONObject clientConfigObject) throws JSONException {
		// Unlike parseTrustDomain, this list is always cleared, and two built-in domains are used
		// when no array is found.
		JSONArray trustDownloadDomainArray = null;
		if (clientConfigObject.has("trustDownloadDomain")) {
			trustDownloadDomainArray = clientConfigObject.optJSONArray("trustDownloadDomain");
		} else {
			trustDownloadDomainArray = data.optJSONArray("trustDownloadDomain");
		}

		TrustDomain.trustDownloadDomainList.clear();
		if (!(trustDownloadDomainArray == null)) {
			for (int index = 0, size = trustDownloadDomainArray.length(); index < size; index++) {
				String domain = trustDownloadDomainArray.getString(index);
				TrustDomain.trustDownloadDomainList.add(domain);
			}
		} else {
			//使用默认信任的域
			TrustDomain.trustDownloadDomainList.add("uc.cn");
			TrustDomain.trustDownloadDomainList.add("9game.cn");
		}
	}
	
	/**
	 * 从本地文件中加载并设置 system.config
	 * 
	 * 加载成功：已加载到内存中供全局调用<br>
	 * 加载失败：标记初始化失败并上报
	 */
	public static void loadSystemConfig() {
		// Applies the stored config without any network call. readLocalFile returns null for a
		// missing file, a read error or bad JSON, and each of these marks initialization as failed
		// and tracks an event.
		JSONObject sysConfig = readLocalFile();
		
		//本地存在配置文件则直接读取
		if (sysConfig != null) {
			setSystemConfig(sysConfig);
		}
		//本地文件不存在则设置标识量，退出初始化
		else {
			GlobalVars.initSucceeded = false;
			//统计上报
			EventTracker.track("LW_INIT_FAIL_SYSTEMCONFIG_LOCAL");
		}
	}
	
	/**
	 * 解析退出对话框配置
	 * @param object
	 */
	private static void parseExitDialogConfig(JSONObject object) {
		// An array is stored in two places before banners are downloaded. A present but non-array
		// value is only logged, and an absent key leaves the previous config in place.
		if (object.has("exitDialogConfig")) {
			JSONArray array = object.optJSONArray("exitDialogConfig");
			if (array != null) {
				ExContentLayoutFactory.defaultConfig = array;
				ExDialogCtrl.configArray = array;
				ExDialogCtrl.downloadBanners();
				//输出日志
				Logger.debug(TAG, "parseExitDialogConfig", array.toString());
			} else {
				Logger.log(TAG, "parseExitDialogConfig", "json", "parseExitDialogConfig key is null", null, 62, AppConfig.moduleVersion);
			}
		} else {
			Logger.debug(TAG, "parseExitDialogConfig", "exitDialog 节点未下发");
		}
	}
	
	/**
	 * 解析日志相关的配置.
	 * @throws JSONException 
	 */
	private static void parseLogConfig(JSONObject data, JSONObject clientConfigObject) throws JSONException {
		JSONObject logCfg = null;
		
		//优先读取clientConfig节点的log配置
		if (clientConfigObject.has("log")) {
			logCfg = clientConfigObject.optJSONObject("log");
		}
		else {
			logCfg = data.optJSONObject("log");
		}
		Logger.debug(TAG, "parseLogConfig", "logCfg = " + (logCfg != null ? logCfg.toString() : ""));
		
		if (logCfg != null) {
			// Defaults are size 10, upload 1 and level 0. When upload is 0 the flags become 0;
			// otherwise the level is used as the flags, so upload 1 with level 2 calls
			// setUploadFlags(2). Nothing happens without a log object.
			int uploadSize = logCfg.optInt("size", 10);
			int uploadFlags = logCfg.optInt("upload", 1);
			int uploadLevel = logCfg.optInt("level", 0);

			if (uploadFlags == 0) {
				UploadLogCtrl.setUploadFlags(uploadFlags);
			} else {
				UploadLogCtrl.setUploadFlags(uploadLevel);
			}
			UploadLogCtrl.setMaxLogSizeKb(uploadSize);
			UploadLogCtrl.startUploadThread();
		}
	}
	
	/**
	 * 弱密码修改配置
	 * "randomPasswdUpdate": {
	 * 		"disable": 1 表示停用该策略
	 * 		"remind": 提示用户修改密码间隔天数
	 * 		"force": 强制用户修改密码间隔天数
	 * 	}
	 * @param returnJson
	 */
	private static void parsePasswordUpdateConfig(JSONObject returnJson) {
		// Defaults are remind 6 and force 12. Only disable 1 turns the policy off, and any other
		// value turns it on. An absent or non-object node keeps the previous settings.
		if (returnJson.has("randomPasswdUpdate")) {
			JSONObject obj = returnJson.optJSONObject("randomPasswdUpdate");
			if (obj != null) {
				int disable = obj.optInt("disable", 0);
				int remindDays = obj.optInt("remind", 6);
				int forceDays = obj.optInt("force", 12);
				Logger.debug(TAG, "parsePasswordUpdateConfig", obj.toString());
				if (disable == 1) {
					PasswordUpdateConfig.setDisabled(true);
				} else {
					PasswordUpdateConfig.setDisabled(false);
				}
				PasswordUpdateConfig.setForceDays(forceDays);
				PasswordUpdateConfig.setRemindDays(remindDays);
			} else {
				Logger.log(TAG, "parsePasswordUpdateConfig", "json", "parsePasswordUpdateConfig key is null", null, 62, AppConfig.moduleVersion);
			}
		} else {
			Logger.debug(TAG, "parsePasswordUpdateConfig", "randomPasswdUpdate 节点未下发");
		}
	}
	
	/**
	 * 解析webview缓存配置.
	 * 
	 * @throws JSONException 
	 */
	private static void parseAppCacheConfig(JSONObject data, JSONObject clientConfigObject) throws JSONException {
		// Acts only when top-level data has "appCache"; a clientConfig value then overrides it,
		// but a clientConfig-only appCache is ignored. A value of 1 also clears the webview cache
		// now, and any failure there is logged.
		if (data.has("appCache")) {
			int appCache = data.optInt("appCache", 0);
			
			//优先读取clientConfig节点的appCache配置
			if (clientConfigObject.has("appCache")) {
				appCache = clientConfigObject.optInt("appCache", 0);
			}
			
			Logger.debug(TAG, "parseAppCacheConfig", "appCache = " + appCache);

			SdkPreference.setWebCachePolicy(appCache);
			
			if (appCache == 1) {
				try {
					WebBridge.clearWebviewCache(ToastUtil.getContext());
				} catch (Exception e) {
					Logger.log(TAG, "parseAppCacheConfig", "INNER", e.getMessage(), e, 3, AppConfig.moduleVersion);
				}
			}
		}
	}

	/**
	 * 解析多开关的配置.<br>
	 * 取值只允许0或1，其它值按关闭处理
	 * 
	 * @throws JSONException 
	 */
	private static void parseSwitchConfig(JSONObject returnJson) throws JSONException {
		// "switch" is an array of objects whose keys are switch names. For example,
		// [{"a":1,"b":2}] turns a on and b off, logging b. Non-numeric values read as 0, which
		// means off.
		if (returnJson.has("switch")) {
			JSONArray switchCfg = returnJson.getJSONArray("switch");
			
			for (int i = 0; i < switchCfg.length(); i++) {
				JSONObject obj = (JSONObject) switchCfg.get(i);
				Iterator<String> allkeys = obj.keys();
				while (allkeys.hasNext()) {
					String key = allkeys.next();
					if (StringUtils.isEmpty(key)) {
						continue;
					}
					int value = obj.optInt(key, 0);
					if (value == 1 || value == 0) {
						boolean openFlag = value == 0 ? false:true;
						FeatureSwitch.set(key, openFlag);
					} else {
						FeatureSwitch.set(key, false);
						Logger.log(TAG, "parseSwitchConfig", "json", key + " = " + value, null, 62, AppConfig.moduleVersion);
					}
				}
			}
			
		}
	}
	
	/**
	 * 配置URL追加参数.
	 * 
	 * @throws JSONException 
	 */
	private static void parseUrlAppendParams(JSONObject returnJson) throws JSONException {
		// Cleared first so old parameters do not survive. An empty key stops the loop with a
		// return, and entries already added are kept.
		UrlParamStore.clear();
		
		if (returnJson.has("urlAppendParams")) {
			JSONObject params = returnJson.getJSONObject("urlAppendParams");
			Iterator<String> allkeys = params.keys();
			while (allkeys.hasNext()) {
				String key = allkeys.next();
				if (StringUtils.isEmpty(key)) {
					Logger.log(TAG, "parseUrlAppendParams", "json", "putURLAppendParams key is null", null, 62, AppConfig.moduleVersion);
					return;
				}
				// Each value must be an object, or getJSONObject throws and aborts the remaining
				// parsing.
				JSONObject value = params.getJSONObject(key);
				Map<String, String> obj = parseParamMap(value);
				if (obj != null) {
					UrlParamStore.put(key, obj);
				}
			}
		}
	}
	
	/**
	 * 解析URL请求参数
	 */
	private static Map<String, String> parseParamMap(JSONObject value) {
		// Returns null when the object has no keys or any key is empty; otherwise every key is
		// mapped to its optString text, e.g. {"p":1} becomes {"p":"1"}. The caller skips null
		// maps.
		Map<String, String> obj = null;
		Iterator<String> ite = value.keys();
		while (ite.hasNext()) {
			String k = ite.next();
			if (StringUtils.isEmpty(k)) {
				return null;
			}
			if (obj == null) {
				obj = new HashMap<String, String>();
			}
			obj.put(k, value.optString(k));
		}
		return obj;
	}

	/**
	 * 从本地文件读取配置数据
	 * 
	 * @return 返回读取到的配置数据；当文件内容为null或转换JSON异常时，返回null
	 */
	private static JSONObject readLocalFile() {
		// The source is chosen by isFileModified, and the content goes through DigestUtil.decode
		// before JSON parsing. Any failure along the way leaves null as the result.
		String result = "";
		JSONObject json = null;
		
		InputStream systemConfigInputStream = null;
		try {
			//配置文件发生变化，使用assets下的配置文件
			if (isFileModified()) {
				systemConfigInputStream = ToastUtil.openAsset(assetConfigPath);
			}
			//使用内部存储空间里的配置文件
			else {
				systemConfigInputStream = new FileInputStream(new File(localConfigPath));
			}
			
			// A null stream from openAsset leaves json null.
			if(systemConfigInputStream != null) {
				result = DigestUtil.decode(StreamUtils.readStream(systemConfigInputStream));
				
				json = new JSONObject(result);
			}
		} catch (FileNotFoundException e) {
			Logger.log(TAG, "readLocalFile", "io", CONFIG_FILE_NAME + " 文件不存在", e, 2, AppConfig.moduleVersion);
		} catch (IOException e) {
			Logger.log(TAG, "readLocalFile", "io", CONFIG_FILE_NAME + " 文件不存在", e, 2, AppConfig.moduleVersion);
		} catch (JSONException e) {
			Logger.log(TAG, "readLocalFile", "json", "读取" + CONFIG_FILE_NAME + "文件后，转换成JSON对象错误，转化前的内容为 = " + result, null, 2, AppConfig.moduleVersion);
		} finally {
			try {
				if (systemConfigInputStream != null) {
					systemConfigInputStream.close();
				}
			} catch (IOException e) {
				Logger.warn(TAG, "readLocalFile", "关闭文件流时出现异常");
			}
		}
		
		return json;
	}

	/**
	 * 构建第三方登录项
	 * @param returnJson
	 * @throws JSONException 
	 */
	private static void parseThirdPartyConfig(JSONObject returnJson) throws JSONException {
		// The registry is always cleared, so an absent or non-array key leaves it empty.
		JSONArray array = null;
		
		if (returnJson.has("thirdPartyConfig")) {
			array = returnJson.optJSONArray("thirdPartyConfig");
		}
		
		//注册第三方登录项
		ThirdPartyLoginRegistry.items.clear();
		if (array != null) {
			for (int i = 0, size = array.length(); i < size; i++) {
				JSONObject jo = array.getJSONObject(i);
				ThirdPartyLoginItem item = new ThirdPartyLoginItem();
				// Missing fields become empty strings, or 0 for the two integer settings.
				item.setSrc(jo.optString("src", ""));
				item.setAppId(jo.optString("appId", ""));
				item.setLoginUrl(jo.optString("loginURL", ""));
				item.setCallbackUrl(jo.optString("callbackURL", ""));
				item.setInterceptRegex(jo.optString("interceptRegex", ""));
				item.setScope(jo.optString("scope", ""));
				item.setInterceptKey(jo.optString("interceptKey", ""));
				item.setDisableUrlRegexSwitch(jo.optInt("disableURLRegexSwitch", 0));
				item.setSwitch(jo.optInt("switch", 0));
				ThirdPartyLoginRegistry.register(item);
			}
		}
	}
	
	/**
	 * 通过比较MD5，判断uc_systemConfig.json文件有无修改过
	 * 
	 * @return 文件是否改变过
	 */
	private static boolean isFileModified() {
		// Returns false only when the file exists, can be opened and its digest matches the stored
		// one. A fresh install with no internal file gives true, so the asset is read.
		File configFile = new File(localConfigPath);
		if (configFile.exists()) {
			FileInputStream configFileInputStream = null;
			try {
				configFileInputStream = new FileInputStream(configFile);
				
				String curMd5 = DigestUtil.md5(configFileInputStream);
				
				String oldMd5 = SdkPreference.getSystemConfigFileMd5();
				
				if (StringUtils.isEqual(curMd5, oldMd5)) {
					return false;
				}
			} catch (FileNotFoundException e) {
				Logger.debug(TAG, "isFileModified", localConfigPath+"文件不存在");
			} finally {
				try {
					if (configFileInputStream != null) {
						configFileInputStream.close();
					}
				} catch (IOException e) {
					Logger.warn(TAG, "isFileModified", "关闭文件流时出现异常");
				}
			}
		}
		
		return true;
	}
	
	/**
	 * 解析SI
	 * @param data
	 */
	private static void parseSi(JSONObject data) {
		// An si is written only when none is stored, so a later config never replaces it, and an
		// empty value is ignored.
		if (!SdkPreference.hasSi()) {
			String si = data.optString("si", "");
			if (StringUtils.isNotEmpty(si)) {
				SdkPreference.setSi(si);
			}
		}
	}
	
	/**
	 * 是否正在请求中
	 * @return
	 */
	private static boolean isRequesting() {
		// Only STATE_REQUESTING counts; STATE_IDLE and STATE_DONE both give false.
		return requestState==STATE_REQUESTING ? true : false;
	}
}
