/*
 * Stores the game's callback for each kind of SDK result and delivers results by posting to
 * GlobalVars.globalHandler, so callbacks run on the handler's thread and not the caller's. Setters
 * and notify methods all synchronize on the class, so a notify sees either the old listener or the
 * new one. reset() clears only the one-flow callbacks and the business map. A notify that finds no
 * listener logs at debug level and drops the result.
 */
package cn.uc.gamesdk.core.common;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.pay.PayEvent;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通知游戏（CP）：保存游戏调用各接口时传入的回调，在主线程回调游戏。
 * 登录、支付、U点充值、个人中心、业务界面、游客登录和绑定的回调只用于一次界面流程，流程结束时由 reset() 释放，
 * 不会再收到第二次结束通知；初始化、退出登录、悬浮按钮和用户信息查询的回调一直保留到游戏再次设置
 */
public class CpNotifier {
	private static final String TAG = "CpNotifier";

	private static UCCallbackListener<String> initCallback;
	private static UCCallbackListener<String> logoutCallback;
	private static UCCallbackListener<String> floatButtonCallback;
	private static UCCallbackListener<JSONObject> friendsCallback;
	private static UCCallbackListener<Boolean> vipStatusCallback;
	private static UCCallbackListener<JSONObject> vipInfoCallback;

	/**
	 * The callbacks from here down are cleared by reset(); the ones above survive it.
	 */
	private static UCCallbackListener<String> loginCallback;
	private static UCCallbackListener<String> guestCallback;
	private static UCCallbackListener<String> bindCallback;
	private static UCCallbackListener<JSONObject> payCallback;
	private static UCCallbackListener<String> uPointCallback;
	private static UCCallbackListener<String> userCenterCallback;
	/**
	 * Keyed by business name; setting the same name again replaces the earlier listener.
	 */
	private static final Map<String, UCCallbackListener<String>> businessCallbacks = new HashMap<String, UCCallbackListener<String>>();

	public static synchronized void setInitCallback(UCCallbackListener<String> listener) {
		initCallback = listener;
	}

	public static synchronized void setLogoutCallback(UCCallbackListener<String> listener) {
		logoutCallback = listener;
	}

	/**
	 * 悬浮按钮的回调：SDK界面打开（-700）、关闭（-701）
	 */
	public static synchronized void setFloatButtonCallback(UCCallbackListener<String> listener) {
		floatButtonCallback = listener;
	}

	public static synchronized void setFriendsCallback(UCCallbackListener<JSONObject> listener) {
		friendsCallback = listener;
	}

	public static synchronized void setVipStatusCallback(UCCallbackListener<Boolean> listener) {
		vipStatusCallback = listener;
	}

	public static synchronized void setVipInfoCallback(UCCallbackListener<JSONObject> listener) {
		vipInfoCallback = listener;
	}

	public static synchronized void setLoginCallback(UCCallbackListener<String> listener) {
		loginCallback = listener;
	}

	public static synchronized void setGuestCallback(UCCallbackListener<String> listener) {
		guestCallback = listener;
	}

	public static synchronized void setBindCallback(UCCallbackListener<String> listener) {
		bindCallback = listener;
	}

	public static synchronized void setPayCallback(UCCallbackListener<JSONObject> listener) {
		payCallback = listener;
	}

	public static synchronized void setUPointCallback(UCCallbackListener<String> listener) {
		uPointCallback = listener;
	}

	public static synchronized void setUserCenterCallback(UCCallbackListener<String> listener) {
		userCenterCallback = listener;
	}

	public static synchronized void setBusinessCallback(String business, UCCallbackListener<String> listener) {
		businessCallbacks.put(business, listener);
	}

	public static synchronized void notifyInit(int code, String msg) {
		post("init", initCallback, code, msg);
	}

	/**
	 * Delivers the login result to the login callback.
	 */
	public static synchronized void notifyResult(int code, String msg) {
		post("login", loginCallback, code, msg);
	}

	public static synchronized void notifyLogout(int code, String msg) {
		post("logout", logoutCallback, code, msg);
	}

	public static synchronized void notifyGuest(int code, String msg) {
		post("guest", guestCallback, code, msg);
	}

	/**
	 * 游客绑定界面退出：已绑定成功时以成功码通知
	 */
	public static synchronized void notifyBindGuest(int code, String msg, boolean bound) {
		// Example: any failure code with bound true is delivered as SUCCESS; with bound false the
		// code passes through unchanged.
		post("bindGuest", bindCallback, bound ? UCGameSDKStatusCode.SUCCESS : code, msg);
	}

	/**
	 * @param event 支付成功时的订单信息，以json交给游戏；其他情况为null
	 */
	public static synchronized void notifyPayResult(int code, PayEvent event) {
		// The event is turned into JSON on the calling thread, inside the lock, before it is
		// posted.
		post("pay", payCallback, code, event == null ? null : event.toJson());
	}

	public static synchronized void notifyUPointCharge(int code, String msg) {
		post("uPointCharge", uPointCallback, code, msg);
	}

	public static synchronized void notifyUserCenterError(int code, String msg) {
		post("userCenter", userCenterCallback, code, msg);
	}

	public static synchronized void notifyBusinessError(String business, int code, String msg) {
		// A business name with no registration gets null from the map and is logged and dropped,
		// like any other missing callback.
		post("business " + business, businessCallbacks.get(business), code, msg);
	}

	public static synchronized void notifyEvent(int code, String msg) {
		// SDK open and close events share this one callback; SdkContext also uses it when the
		// update dialog is shown or dismissed.
		post("floatButton", floatButtonCallback, code, msg);
	}

	/**
	 * 好友列表查询结果
	 */
	public static synchronized void notifyFriends(int code, JSONObject friends) {
		post("friends", friendsCallback, code, friends);
	}

	public static synchronized void notifyVipStatus(int code, Boolean isVip) {
		post("vipStatus", vipStatusCallback, code, isVip);
	}

	public static synchronized void notifyVipInfo(int code, JSONObject info) {
		post("vipInfo", vipInfoCallback, code, info);
	}

	/**
	 * 界面流程结束：释放一次流程用的回调
	 */
	public static synchronized void reset() {
		loginCallback = null;
		guestCallback = null;
		bindCallback = null;
		payCallback = null;
		uPointCallback = null;
		userCenterCallback = null;
		// Because the map is cleared, each business screen must register its callback again before
		// its next flow.
		businessCallbacks.clear();
	}

	/**
	 * 在主线程回调游戏；回调在调用时取定，之后的 reset() 不影响已发出的通知
	 */
	private static <T> void post(final String name, final UCCallbackListener<T> listener, final int code, final T data) {
		// A null listener is not an error: a result that arrives after reset(), or before the game
		// set a callback, is discarded here.
		if (listener == null) {
			Logger.debug(TAG, "notify", name + " 没有回调，忽略 code=" + code);
			return;
		}
		Logger.debug(TAG, "notify", name + " code=" + code);
		// Posting means the callback runs later on the handler's looper, so the notify call
		// returns before the game has seen the result.
		GlobalVars.globalHandler.post(new Runnable() {
			public void run() {
				listener.callback(code, data);
			}
		});
	}
}
