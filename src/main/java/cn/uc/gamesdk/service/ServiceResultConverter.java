/*
 * Builds status-OK ServiceResult objects for the bridge services. Data is wrapped in a JSON
 * envelope with data, success and msg keys, or a ready JSON object is passed through untouched;
 * errors are also OK results with success set to false.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResultConverter {

	public static final String CLASS_NAME = "ServiceResultConverter";

	private static final String KEY_CODE = "code";
	private static final String KEY_MSG = "msg";
	private static final String KEY_SUCCESS = "success";
	private static final String KEY_DATA = "data";

	/**
	 * Shared envelope for an empty success. Because JSONObject.put with a null value removes the
	 * key, it holds only success and code 1. The same instance goes into every such result, so it
	 * must not be modified.
	 */
	private static final JSONObject EMPTY_RESULT_JSON;

	static {
		EMPTY_RESULT_JSON = new JSONObject();
		try {
			EMPTY_RESULT_JSON.put(KEY_DATA, null);
			EMPTY_RESULT_JSON.put(KEY_SUCCESS, true);
			EMPTY_RESULT_JSON.put(KEY_MSG, null);
			EMPTY_RESULT_JSON.put(KEY_CODE, 1);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static ServiceResult toActionNotFoundResult(String service,
			String action) {
		return toErrorResult("Service=" + service + ",Action=" + action
				+ " not found");
	}

	public static ServiceResult toErrorResult(String msg) {
		return toServiceResult(false, null, msg);
	}

	/**
	 * A null exception message shows as "Error=null".
	 */
	public static ServiceResult toErrorResult(String service, Exception e) {
		return toErrorResult("Method=" + service + ",Error=" + e.getMessage());
	}

	public static String toErrorResultStr(String service, Exception e) {
		return toErrorResult("Method=" + service + ",Error=" + e.getMessage())
				.toString();
	}

	private static ServiceResult toServiceResult(boolean success, Object data,
			String msg) {
		JSONObject result = null;
		// Only an empty success (no data and a blank message) reuses the shared object, and only
		// that case carries code. Otherwise a null data or msg leaves its key out.
		if (success && data == null && StringUtils.isBlank(msg)) {
			result = EMPTY_RESULT_JSON;
		} else {
			result = new JSONObject();
			try {
				result.put(KEY_DATA, data);
				result.put(KEY_SUCCESS, success);
				result.put(KEY_MSG, msg);
			} catch (JSONException e) {
				Logger.log(CLASS_NAME, "toServiceResult", "json", "", e, 2, AppConfig.moduleVersion);
			}
		}
		return new ServiceResult(ServiceResult.Status.OK, result);
	}

	public static ServiceResult toSuccessResult(JSONObject result) {
		return new ServiceResult(ServiceResult.Status.OK, result);
	}

	public static ServiceResult toWrapSuccessResult(Object data) {
		return toServiceResult(true, data, "");
	}
}
