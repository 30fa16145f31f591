/*
 * Routes payment requests that arrive through execute, keyed by action name. The handlers read the
 * current order from GlobalVars, report a payment result, exit the SDK, run the cmccPay and
 * cmccGamePay flows, or start the Alipay plugin. Most handlers answer at once, converting an
 * SdkResponse or a JSON object through ServiceResultConverter. alixPay is the exception: it
 * returns an empty result that keeps the callback, then pushes the plugin's outcome to the page
 * with ctx.sendJavascript under the caller's callbackId. isSynch returns false only for the three
 * payment actions.
 */
package cn.uc.gamesdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.alipay.BaseHelper;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.control.CmccGamePayCtrl;
import cn.uc.gamesdk.core.control.CmccPayCtrl;
import cn.uc.gamesdk.core.control.PayController;
import cn.uc.gamesdk.core.context.SdkContext;
import cn.uc.gamesdk.core.data.store.AuthInfoStore;
import cn.uc.gamesdk.core.model.AuthInfo;
import cn.uc.gamesdk.core.pay.PayEvent;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.util.DeviceInfo;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.PaymentInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付服务，通过桥接接口处理支付相关的请求。
 */
public class PayService extends Service {
	
	private static final String CLASS_NAME = "PayService";

	/**
	 * Action names compared in execute and isSynch; a caller must send exactly these strings.
	 */
	private static final String METHOD_GET_PAYMENT_INFO = "getPaymentInfo";
	
	private static final String METHOD_PAY_NOTIFY_CP = "payNotifyCp";
	
	private static final String METHOD_CMCC_PAY = "cmccPay";
	
	/**
	 * 退出SDK
	 */
	private static final String METHOD_EXIT_SDK = "exitSdk";
	
	/**
	 * 支付宝接口
	 */
	private static final String METHOD_ALIX_PAY = "alixPay";
	
	private static final String METHOD_CMCC_GAME_PAY = "cmccGamePay";
	
	
	/**
	 * Starts the plugin payment with the payInfo string (null when absent) inside a Runnable
	 * handed to ctx.runOnUiThread, and returns before the payment finishes. The immediate result
	 * has no value and is marked keep-callback, since the real answer is sent later with the same
	 * callbackId by the Handler below.
	 */
	private ServiceResult alixPay(JSONObject paramDataObj,final String callbackId){
		final String tn = paramDataObj.optString("payInfo", null);
		ctx.runOnUiThread(new Runnable() {
					 
					@Override
					public void run() {
						PayController.alixPay(
								ctx.getContext(),
								tn,
								new Handler() {
									@Override
									public void handleMessage(Message msg) {
										try {
											String strRet = (String) msg.obj;
											Logger.log(
													CLASS_NAME,
													"alixPay",
													"in callbackHandler 支付宝插件回调结果="
															+ strRet);
											// msg.what -1 is reported as an SdkResponse with code
											// -9 and an install message. A value of 1 carries a
											// result string. Any other value sends nothing to the
											// page.
											switch (msg.what) {
											case -1:
											{
												SdkResponse sdkResp = SdkResponse
														.withCode(
																-9,
																"支付宝插件需要安装");
												// This failure still goes out as a success callback;
												// the failure shows only as code -9 inside the JSON.
												ctx.sendJavascript(
														ServiceResultConverter.toSuccessResult(sdkResp.toJson()
																).toSuccessCallbackString(callbackId));
											}
												break;
											case 1:
												if (strRet != null) {
													try {
														// The result string is split on ';' into a JSON
														// object, and the raw string is added as rawResult
														// unless that key already exists. If parsing yields
														// null, toWrapSuccessResult(null) still sends an
														// empty success. A null strRet sends nothing.
														JSONObject jsonObject = BaseHelper.string2JSON(strRet, ";");
														if(jsonObject!=null){
															if(!jsonObject.has("rawResult")){
																jsonObject.put("rawResult", strRet);
															}
														}
														ctx.sendJavascript(
																ServiceResultConverter.toWrapSuccessResult(jsonObject
																		)
																		.toSuccessCallbackString(callbackId));
													} catch (Exception e) {
														// Failures while parsing or sending are only
														// printed, so no callback goes out for that message.
														e.printStackTrace();
													}
												}
												break;
											default:
												break;
											}
											super.handleMessage(msg);
										} catch (Exception e) {
											Logger.log(CLASS_NAME,
													"alixPay", "INNER", "", e, 2, AppConfig.moduleVersion);
										}
									}
								});
					}
				});
		
		ServiceResult serviceResult = new ServiceResult(
				ServiceResult.Status.NO_RESULT);
		serviceResult.setKeepCallback(true);
		return serviceResult;
	}
	
	/**
	 * 退出SDK
	 */
	private ServiceResult exitSdk(){
		SdkContext.getInstance().exit();
		return ServiceResultConverter.toWrapSuccessResult(null);
	}
	/**
	 * 处理cmcc游戏支付请求
	 */
	public ServiceResult cmccGamePay(JSONObject paramDataObj) {
		String tokenId = paramDataObj.optString("token");
		paramDataObj.optInt("type");
		String downloadUrl = paramDataObj.optString("downUrl");
		String recommendReferrer = paramDataObj.optString("referUrl");		
		// loginUrl arrives with '&amp;' in place of '&' and is turned back. delayDown, delayLogin
		// and orderAmount default to 0 when absent.
		String secondPayUrl = paramDataObj.optString("loginUrl").replace("&amp;", "&");
		int moveNextLoad_down = paramDataObj.optInt("delayDown");
		int moveNextLoad_login = paramDataObj.optInt("delayLogin");		
		String ua = paramDataObj.optString("ua");
		String key=paramDataObj.optString("payKey");	
		String payUrl=paramDataObj.optString("payUrl");
		
		String version = paramDataObj.optString("ver");
		String serialId = paramDataObj.optString("tradeId");
		int amount = paramDataObj.optInt("orderAmount") ;
		
		AuthInfo authInfo = new AuthInfo();
		authInfo.setDelayDown(moveNextLoad_down);
		authInfo.setDelayLogin(moveNextLoad_login);
		authInfo.setLoginUrl(secondPayUrl);
		authInfo.setDownUrl(downloadUrl);
		authInfo.setReferUrl(recommendReferrer);
		authInfo.setUa(ua);		
		Context c = ctx.getContext();
		
		String imei =  DeviceInfo.getImei(c) ;
		authInfo.setImei(imei);
		String phoneNum = DeviceInfo.getPhoneNumber(c);
		// A stored record is looked up only when the device reports no phone number and has a
		// usable IMEI (non-empty and not "0"). If found, its number and pay key replace the empty
		// number and the request's payKey. With no record, both stay as they were.
		if (StringUtils.isNotEmpty(imei) && !imei.equals("0") && StringUtils.isEmpty(phoneNum)) {
			AuthInfo ainfo = new AuthInfoStore().query(imei);
			if (ainfo != null) {
				phoneNum = ainfo.getPhoneNumber();
				key = ainfo.getPayKey();
			}
		}
		authInfo.setPayKey(key);
		authInfo.setPhoneNumber(phoneNum);
		// Set to 1 only when no phone number was found at all, 0 otherwise; e.g. an IMEI lookup
		// that supplies a number turns a would-be 1 into 0.
		int canEnableEngine = StringUtils.isBlank(phoneNum) ? 1 : 0;
		String remoteHost = ctx.getCurrentDomain();
		// Only when the current domain is "localhost" (any case) is the host taken from payUrl
		// instead. If that host cannot be taken, the call ends with an error result carrying an
		// empty message.
		if (remoteHost.equalsIgnoreCase("localhost")) {
			try {
				remoteHost = StringUtils.getHost(payUrl);
			} catch (Exception e) {
				Logger.log(CLASS_NAME, "cmccGamePay", "unknown", "", e, 2, AppConfig.moduleVersion);
				return ServiceResultConverter.toErrorResult("");
			}
		}
		CmccGamePayCtrl cmccGamePayCtrl = new CmccGamePayCtrl(authInfo, tokenId,payUrl, version,  canEnableEngine, amount, serialId, remoteHost);
		SdkResponse sdkResp = cmccGamePayCtrl.pay();
		// The controller's response JSON becomes the result as is, without the data/success/msg
		// envelope.
		return ServiceResultConverter.toSuccessResult(sdkResp.toJson());
	}
	/**
	 * 处理cmcc支付请求
	 */
	public ServiceResult cmccPay(JSONObject paramDataObj) {
		// payAmount defaults to 0. The context, order details and game name come from GlobalVars
		// rather than the request, so they must be set before this action is called.
		int amount = paramDataObj.optInt("payAmount");
		
		CmccPayCtrl cmccPayCtrl = new CmccPayCtrl(GlobalVars.context, amount,
				GlobalVars.paymentInfo, GlobalVars.gameName);
		SdkResponse sdkResp = cmccPayCtrl.pay();
		
		return ServiceResultConverter.toSuccessResult(sdkResp.toJson());
	}

	@Override
	public ServiceResult execute(String action, JSONObject paramDataObj,String callbackId) {
		// Unknown actions return null rather than an error result.
		if (METHOD_GET_PAYMENT_INFO.equals(action)) {
			return getPaymentInfo();
		} else if (METHOD_PAY_NOTIFY_CP.equals(action)){
			return payNotifyCp(paramDataObj);
		} else if(METHOD_EXIT_SDK.equals(action)){
			return exitSdk();
		}else if(METHOD_CMCC_GAME_PAY.equals(action)){
			return cmccGamePay(paramDataObj);
		}else if(METHOD_CMCC_PAY.equals(action)){
			return cmccPay(paramDataObj);
		}else if(METHOD_ALIX_PAY.equals(action)){
			return alixPay(paramDataObj,callbackId);
		}else {
			return null;
		}
	}

	public ServiceResult getPaymentInfo() {
		PaymentInfo paymentInfo = GlobalVars.paymentInfo;

		// With no current order, a fresh PaymentInfo is read instead of failing.
		if (paymentInfo == null) {
			paymentInfo = new PaymentInfo();
		}

		JSONObject obj = new JSONObject();

		try {
			obj.put("roleId", paymentInfo.getRoleId());
			obj.put("roleName", paymentInfo.getRoleName());
			obj.put("grade", paymentInfo.getGrade());
			obj.put("callbackInfo", paymentInfo.getCustomInfo());
			obj.put("callbackUrl", "");
			obj.put("allowContinuousPay", paymentInfo.isAllowContinuousPay());
			obj.put("notifyUrl", paymentInfo.getNotifyUrl());
			obj.put("transactionNumCP", paymentInfo.getTransactionNumCP());
			//amount格式化
			DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(Locale.CHINESE);
        	df.applyPattern("#.00");
        	double resultAmount = Double.parseDouble(df.format(paymentInfo.getAmount()));
			obj.put("amount", resultAmount);
		} catch (JSONException e) {
			Logger.log(CLASS_NAME, "getPaymentInfo", "json",
					paymentInfo.toString(), null, 2, AppConfig.moduleVersion);
			return ServiceResultConverter.toErrorResult("getPaymentInfo", e);

		} catch (NumberFormatException e) {
			Logger.warn(CLASS_NAME, "getPaymentInfo", "转换double类型报错", e);
			return ServiceResultConverter.toErrorResult("getPaymentInfo", e);
		}

		return ServiceResultConverter.toWrapSuccessResult(obj);
	}


	@Override
	public boolean isSynch(String action) {
		// Only the three payment actions return false; every other name, unknown ones included,
		// returns true.
		if(METHOD_CMCC_PAY.equals(action)){
			return false;
		}else if(METHOD_CMCC_GAME_PAY.equals(action)){
			return false;
		}else if(METHOD_ALIX_PAY.equals(action)){
			return false;
		}
		
		return true;
	}
	
	public ServiceResult payNotifyCp(JSONObject paramDataObj) {
		PayEvent payEvent = new PayEvent();
		payEvent.setOrderId(paramDataObj.optString("orderId"));
		payEvent.setOrderAmount((float)paramDataObj.optDouble("orderAmount"));
		payEvent.setPayWay(paramDataObj.optInt("payWay"));
		payEvent.setPayWayName(paramDataObj.optString("payWayName"));
		// A missing code defaults to 1, and a missing orderAmount becomes NaN through optDouble
		// before the float cast. The reply is an empty success once notifyPayResult returns.
		PayController.notifyPayResult(payEvent,paramDataObj.optInt("code",1));
		return ServiceResultConverter.toWrapSuccessResult(null);
	}


}
