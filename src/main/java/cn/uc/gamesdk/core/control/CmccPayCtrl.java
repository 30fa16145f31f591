/*
 * Runs a carrier phone-bill payment through CmccPayUtil in fixed steps: authorization check,
 * billing info fetch, pay request, and saving the authorization only after the server reports
 * success. Each failing step ends the flow with its own failure response.
 */
package cn.uc.gamesdk.core.control;

import android.content.Context;

import cn.uc.gamesdk.core.cmcc.CmccPayUtil;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.PaymentInfo;

/**
 * 移动话费支付: 取得(或沿用缓存的)手机号计费授权和计费登录信息后, 向SDK Server提交话费支付.
 */
public class CmccPayCtrl {
	private static final String TAG = "CmccPayCtrl";

	private final int amount;
	private final PaymentInfo paymentInfo;
	private final String gameName;

	public CmccPayCtrl(Context context, int amount, PaymentInfo paymentInfo, String gameName) {
		this.amount = amount;
		this.paymentInfo = paymentInfo;
		this.gameName = gameName;
	}

	/**
	 * 执行支付
	 *
	 * @return 服务端的支付应答, 未授权或取不到计费信息时为失败
	 */
	public SdkResponse pay() {
		Logger.log(TAG, "pay", "game=" + gameName + ", amount=" + amount);
		// Checked before any other work, so no utility calls run without an order.
		if (paymentInfo == null) {
			return SdkResponse.failure("没有支付信息");
		}
		CmccPayUtil payUtil = new CmccPayUtil();
		// 没有可用的授权缓存时向服务端查询授权
		if (payUtil.checkAuthCache() != -1 && payUtil.queryAuthInfo() != -1) {
			return SdkResponse.failure("该手机号未开通移动话费支付");
		}
		if (payUtil.fetchPayInfo() != -1) {
			return SdkResponse.failure("获取移动话费计费信息失败");
		}
		SdkResponse response = payUtil.requestPay(amount, paymentInfo);
		if (response.isSuccess()) {
			// The authorization is saved only after a successful payment, so a failed attempt
			// leaves the cache as it was.
			payUtil.saveAuthInfo();
		}
		return response;
	}
}
