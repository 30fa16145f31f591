/*
 * Holds one request outcome, built either by parsing a reply body or by the factory methods for
 * local failures. Only parsed protocol replies set isOk. The static update listener is shared by
 * all instances and called during parsing.
 */
package cn.uc.gamesdk.core.http;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.log.Logger;

/**
 * SDK Server 的应答：状态码、提示信息和数据。
 * 应答体：{"id":请求id,"state":{"code":1,"msg":"..."},"data":{...},"updateFreq":n}，code 为 1 表示成功，
 * updateFreq（可选，&gt;=0）为界面资源的更新频率，收到时通知 setUpdateListener 设置的监听器。
 * 没有得到协议应答时：网络错误或应答不可解析为 99，无网络为 -3，未初始化（没有服务地址）为 -4，请求被取消为 -11。
 */
public class SdkResponse {
	private static final String TAG = "SdkResponse";

	public static final int CODE_SUCCESS = 1;
	public static final int CODE_FAILURE = 0;
	public static final int CODE_NETWORK_ERROR = 99;
	public static final int CODE_NO_NETWORK = -3;
	public static final int CODE_NOT_INIT = -4;
	public static final int CODE_CANCELLED = -11;

	/**
	 * Static, so the listener set last receives updateFreq from every later parsed reply.
	 */
	private static UpdateListener updateListener = null;

	private int code;
	private String message;
	private JSONObject data;
	// 是否为服务端的协议应答（无论成败）
	private boolean serverAnswer = false;
	private int updateFreq = -1;

	protected SdkResponse(int code, String message, JSONObject data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	/**
	 * 解析应答体，body 为 null 或不是协议应答时为网络错误
	 */
	protected SdkResponse(String body) {
		// Starts as a network error, so a null body or a failed parse leaves code 99 and isOk
		// false.
		this(CODE_NETWORK_ERROR, "网络没有响应，请稍后再试", null);
		if (body == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(body);
			// A missing "state" object or a non-integer "code" throws and lands in the catch. The
			// remaining fields use opt methods and never throw.
			JSONObject state = json.getJSONObject("state");
			code = state.getInt("code");
			message = state.optString("msg", "");
			data = json.optJSONObject("data");
			updateFreq = json.optInt("updateFreq", -1);
			// Set only after every field is read, so a partial parse never counts as a server
			// answer.
			serverAnswer = true;
		} catch (JSONException e) {
			code = CODE_NETWORK_ERROR;
			Logger.warn(TAG, "parse", "不是SDK Server协议应答：" + body);
			return;
		}
		// Example: {"state":{"code":0,"msg":"x"},"updateFreq":30} gives code 0, isOk true and
		// isSuccess false, and notifies the listener with 30. An absent updateFreq stays -1 and
		// notifies nobody.
		if (updateFreq >= 0 && updateListener != null) {
			updateListener.onUpdateFrequency(updateFreq);
		}
	}

	/**
	 * 由服务端的应答体生成
	 */
	public static SdkResponse ofRequest(String body) {
		return new SdkResponse(body);
	}

	public static SdkResponse withCode(int code, String message) {
		return new SdkResponse(code, message, null);
	}

	public static SdkResponse ofSuccess(JSONObject data, String message) {
		return new SdkResponse(CODE_SUCCESS, message, data);
	}

	public static SdkResponse failure(String message) {
		return new SdkResponse(CODE_FAILURE, message, null);
	}

	public static SdkResponse networkError(String message) {
		return new SdkResponse(CODE_NETWORK_ERROR, message, null);
	}

	public static void setUpdateListener(UpdateListener listener) {
		updateListener = listener;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public JSONObject getData() {
		return data;
	}

	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}

	/**
	 * 是否得到了服务端的协议应答（成功或服务端给出的失败码），网络错误等为 false
	 */
	public boolean isOk() {
		return serverAnswer;
	}

	/**
	 * 应答中的更新频率，未下发时为 -1
	 */
	public int getUpdateFreq() {
		return updateFreq;
	}

	/**
	 * 游戏是否已开放（data.openTest，未下发时视为开放）
	 */
	public boolean isOpenTest() {
		// Example: data that is null or lacks openTest counts as open; openTest 0 does not.
		return data == null || data.optInt("openTest", 1) == 1;
	}

	/**
	 * 是否内测游戏（data.isAlpha 为 1）
	 */
	public boolean isAlpha() {
		return data != null && data.optInt("isAlpha", 0) == 1;
	}

	/**
	 * 供页面使用的结果：{"code","msg","data","success"}
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("msg", message);
			// A null data removes the key under org.json, so pages then see no "data" field.
			json.put("data", data);
			json.put("success", isSuccess());
		} catch (JSONException e) {
			Logger.error(TAG, "toJson", "", e);
		}
		return json;
	}
}
