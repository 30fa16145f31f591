/*
 * Pairs a fixed status and message with a mutable keepCallback flag, and serializes them by hand
 * into JSON and into bridge.callbackSuccess or bridge.callbackError js. The message is stored
 * already encoded, with strings quoted and JSON objects stringified, so getJSONString can splice
 * it in directly.
 */
package cn.uc.gamesdk.bridge.api;

import org.json.JSONObject;

/**
 * 服务执行结果, 以 {"status":..,"message":..,"keepCallback":..} 的形式回送给页面的回调ID.
 */
public class ServiceResult {

	/** 结果状态 */
	public enum Status {
		NO_RESULT, OK, JSON_EXCEPTION
	}

	private final Status status;
	private final String message;
	private boolean keepCallback = false;

	public ServiceResult(Status status) {
		// The default message is the status name; new ServiceResult(Status.OK) carries the message
		// "OK".
		this(status, status.name());
	}

	public ServiceResult(Status status, String message) {
		this.status = status;
		// quote escapes the text and wraps it in double quotes; a null message becomes "".
		this.message = JSONObject.quote(message);
	}

	public ServiceResult(Status status, JSONObject message) {
		this.status = status;
		// String.valueOf turns a null object into the literal null, which is still valid JSON.
		this.message = String.valueOf(message);
	}

	public Status getStatus() {
		return status;
	}

	/** 设置是否保留页面的回调(异步结果稍后再回送) */
	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public String getJSONString() {
		// The status is sent as its ordinal (NO_RESULT 0, OK 1, JSON_EXCEPTION 2), so reordering
		// the enum changes what pages receive. OK with its default message gives
		// {"status":1,"message":"OK","keepCallback":false}.
		return "{\"status\":" + status.ordinal() + ",\"message\":" + message + ",\"keepCallback\":" + keepCallback + "}";
	}

	public String toSuccessCallbackString(String callbackId) {
		return "bridge.callbackSuccess('" + callbackId + "'," + getJSONString() + ");";
	}

	public String toErrorCallbackString(String callbackId) {
		return "bridge.callbackError('" + callbackId + "'," + getJSONString() + ");";
	}
}
