/*
 * Submits a carrier game billing request. pay checks that the billing URL's host equals the host
 * of the page that started the payment, builds a JSON body from the token, the order and the phone
 * authorization data, and posts it raw to that URL. All inputs are fixed at construction, so one
 * instance describes one order. Failures come back as failure responses rather than exceptions.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.AuthInfo;
import cn.uc.gamesdk.core.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动游戏基地计费: 把支付页面给出的令牌、订单与手机授权信息提交到页面指定的计费地址,
 * 计费地址须在发起支付的页面所在域名下.
 */
public class CmccGamePayCtrl {
	private static final String TAG = "CmccGamePayCtrl";
	private static final String SERVICE = "pay.charge.cmccGame.pay";

	/**
	 * Read in pay for the phone number, pay key and IMEI, so it must be non-null by then.
	 */
	private final AuthInfo authInfo;
	private final String token;
	private final String payUrl;
	private final String version;
	private final int canEnableEngine;
	private final int amount;
	private final String tradeId;
	private final String remoteHost;

	/**
	 * @param authInfo 手机号计费授权信息
	 * @param token 计费令牌
	 * @param payUrl 计费地址
	 * @param version 计费协议版本
	 * @param canEnableEngine 1 为本机号码未知, 需由计费方识别号码
	 * @param amount 订单金额
	 * @param tradeId 订单号
	 * @param remoteHost 发起支付的页面所在域名
	 */
	public CmccGamePayCtrl(AuthInfo authInfo, String token, String payUrl, String version, int canEnableEngine,
			int amount, String tradeId, String remoteHost) {
		this.authInfo = authInfo;
		this.token = token;
		this.payUrl = payUrl;
		this.version = version;
		this.canEnableEngine = canEnableEngine;
		this.amount = amount;
		this.tradeId = tradeId;
		this.remoteHost = remoteHost;
	}

	public SdkResponse pay() {
		String payHost;
		try {
			// An unparsable URL yields the same failure message as a host mismatch.
			payHost = StringUtils.getHost(payUrl);
		} catch (Exception e) {
			return SdkResponse.failure("计费地址有误");
		}
		// This is a case-insensitive exact match with no suffix matching, so a sibling subdomain
		// of remoteHost is refused.
		if (!payHost.equalsIgnoreCase(remoteHost)) {
			Logger.warn(TAG, "pay", "计费地址 " + payUrl + " 不在页面域名 " + remoteHost + " 下");
			return SdkResponse.failure("计费地址有误");
		}
		JSONObject data = new JSONObject();
		try {
			data.put("token", token);
			data.put("ver", version);
			data.put("tradeId", tradeId);
			data.put("orderAmount", amount);
			data.put("canEnableEngine", canEnableEngine);
			data.put("phone", authInfo.getPhoneNumber());
			data.put("payKey", authInfo.getPayKey());
			data.put("imei", authInfo.getImei());
		} catch (JSONException e) {
			return SdkResponse.failure("组装计费请求出错");
		}
		// Posts the body to payUrl itself rather than to a configured server, tagged with the
		// service name.
		return HttpWorker2.postRaw(payUrl, SERVICE, data.toString(), AppConfig.moduleVersion);
	}
}
