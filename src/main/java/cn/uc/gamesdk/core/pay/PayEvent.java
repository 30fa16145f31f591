/*
 * Mutable payment result that is filled in through setters and turned by toJson into the object
 * handed to the game. Any field left unset stays null or 0.
 */
package cn.uc.gamesdk.core.pay;

import cn.uc.gamesdk.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果事件: 支付页面通知的订单信息, 经CpNotifier以json交给游戏的支付回调.
 */
public class PayEvent {
	private static final String TAG = "PayEvent";

	private String orderId;
	private float orderAmount;
	private int payWay;
	private String payWayName;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public void setPayWayName(String payWayName) {
		this.payWayName = payWayName;
	}

	/**
	 * 交给游戏支付回调的订单json
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// put removes the key when the value is null, so an unset orderId or payWayName is
			// left out of the JSON instead of being written as null.
			json.put("orderId", orderId);
			json.put("orderAmount", orderAmount);
			json.put("payWay", payWay);
			json.put("payWayName", payWayName);
		} catch (JSONException e) {
			// A failure is only logged, and the partly filled object is still returned, so the
			// caller always gets a non-null JSONObject.
			Logger.error(TAG, "toJson", "", e);
		}
		return json;
	}
}
