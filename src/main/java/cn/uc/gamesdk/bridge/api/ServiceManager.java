/*
 * Holds the named Service instances and executes the page's calls. init must run before exec,
 * since the map is empty until then and every name answers action-not-found. exec parses the args,
 * then either runs a synchronous action inline and returns its JSON, or runs it on
 * BackgroundExecutor, queues the resulting callback js through ctx.sendJavascript and returns "".
 * run wraps each execute so that exceptions and null results become error results instead of
 * propagating.
 */
package cn.uc.gamesdk.bridge.api;

import android.webkit.WebView;

import cn.uc.gamesdk.bridge.service.Storage;
import cn.uc.gamesdk.core.common.BackgroundExecutor;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.service.CommonService;
import cn.uc.gamesdk.service.LoginService;
import cn.uc.gamesdk.service.PayService;
import cn.uc.gamesdk.service.PhoneService;
import cn.uc.gamesdk.service.SdkServerService;
import cn.uc.gamesdk.service.ServiceResultConverter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * jsbridge服务管理器: 按名称注册桥服务, 把页面的调用分派给服务并把结果回送到页面的回调ID.
 */
public class ServiceManager {
	private static final String TAG = "ServiceManager";

	private final WebView webView;
	private final BridgeInterface ctx;
	private final HashMap<String, Service> services = new HashMap<String, Service>();

	public ServiceManager(WebView webView, BridgeInterface ctx) {
		this.webView = webView;
		this.ctx = ctx;
	}

	/**
	 * 创建并注册全部服务
	 */
	public void init() {
		add("CommonService", new CommonService());
		add("LoginService", new LoginService());
		add("PayService", new PayService());
		add("PhoneService", new PhoneService());
		add("SdkServerService", new SdkServerService());
		add("Storage", new Storage());
	}

	private void add(String name, Service service) {
		// Services receive ctx and webView here instead of through a constructor. A second add
		// under the same name replaces the first.
		service.ctx = ctx;
		service.webView = webView;
		services.put(name, service);
	}

	/**
	 * 执行页面的调用. 同步的action直接返回结果json; 异步的action在后台执行, 结果以回调js送回页面, 此处返回空串.
	 *
	 * @param serviceName 服务名
	 * @param action 方法名
	 * @param callbackId 页面回调ID
	 * @param jsonArgs json格式的参数
	 * @return 同步结果的json串
	 */
	public String exec(final String serviceName, final String action, final String callbackId, String jsonArgs) {
		Logger.debug(TAG, "exec", "service=" + serviceName + ", action=" + action + ", callbackId=" + callbackId);
		final Service service = services.get(serviceName);
		if (service == null) {
			// An unknown service name is answered synchronously, even for actions the page
			// expected to be asynchronous.
			return ServiceResultConverter.toActionNotFoundResult(serviceName, action).getJSONString();
		}
		final JSONObject args;
		try {
			// Null or empty args become {}, so services always receive a non-null object.
			args = new JSONObject(jsonArgs == null || jsonArgs.length() == 0 ? "{}" : jsonArgs);
		} catch (JSONException e) {
			return new ServiceResult(ServiceResult.Status.JSON_EXCEPTION).getJSONString();
		}
		if (service.isSynch(action)) {
			// Synchronous answers skip the callback queue; the page reads them as the return value
			// of its prompt.
			return run(service, serviceName, action, args, callbackId).getJSONString();
		}
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				ServiceResult result = ServiceManager.this.run(service, serviceName, action, args, callbackId);
				// NO_RESULT with keepCallback set means the service will queue its own callback js
				// later, so nothing is sent now. NO_RESULT without the flag still goes out as a
				// success callback.
				if (result.getStatus() == ServiceResult.Status.NO_RESULT && result.getKeepCallback()) {
					return; // 服务稍后自行回送结果
				}
				// Only JSON_EXCEPTION routes to callbackError; every other status goes to
				// callbackSuccess.
				if (result.getStatus() == ServiceResult.Status.JSON_EXCEPTION) {
					ctx.sendJavascript(result.toErrorCallbackString(callbackId));
				} else {
					ctx.sendJavascript(result.toSuccessCallbackString(callbackId));
				}
			}
		});
		return "";
	}

	private ServiceResult run(Service service, String serviceName, String action, JSONObject args, String callbackId) {
		ServiceResult result;
		try {
			result = service.execute(action, args, callbackId);
		} catch (Exception e) {
			Logger.error(TAG, "exec", serviceName + "." + action, e);
			return ServiceResultConverter.toErrorResult(action, e);
		}
		// A null from execute is treated as an unknown action.
		return result == null ? ServiceResultConverter.toActionNotFoundResult(serviceName, action) : result;
	}

	/**
	 * 界面恢复时通知页面
	 *
	 * @param keepTimersRunning 界面暂停期间js定时器是否仍在运行
	 */
	public void onResume(boolean keepTimersRunning) {
		Logger.debug(TAG, "onResume", "keepTimersRunning=" + keepTimersRunning);
		// Fires the page's resume channel through a javascript: URL, and any script error is
		// caught and logged to the page console.
		webView.loadUrl("javascript:try{bridge.require('bridge/channel').onResume.fire();}catch(e){console.log('exception firing resume event from native');};");
	}

	/**
	 * 桥销毁时释放全部服务
	 */
	public void onDestroy() {
		// Calls each service's onDestroy; the base implementation clears its webView.
		for (Service service : services.values()) {
			service.onDestroy();
		}
	}
}
