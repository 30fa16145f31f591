/*
 * Exposes one action, smsSendMessage, which sends a text message through the platform SmsManager
 * after checking the SIM, the SEND_SMS permission and the parameters; each failed check returns an
 * error result with its own message.
 */
package cn.uc.gamesdk.service;

import android.telephony.SmsManager;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StorageUtil;
import cn.uc.gamesdk.core.util.DeviceInfo;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONObject;

/**
 * 提供电话功能的服务，主要是发送短信提供服务
 */
public class PhoneService extends Service {

	public static final String CLASS_NAME = "PhoneService";

	public static final String METHOD_SMS_SEND_MESSAGE = "smsSendMessage";

	@Override
	public ServiceResult execute(String action, JSONObject paramDataObj,String callbackId) {
		// action must be non-null, since equals is called on it; any other name returns null.
		if (action.equals(METHOD_SMS_SEND_MESSAGE)) {
			return smsSendMessage(paramDataObj);
		}
		return null;
	}


	@Override
	public boolean isSynch(String action) {
		return true;
	}

	/**
	 * 调用系统的短信接口发送短信
	 * 
	 * @param paramDataObj
	 *            传入参数的对象 { text ：要发送的内容, dstAddr ：发送的目标地址}
	 * @return 执行结果
	 */
	public ServiceResult smsSendMessage(JSONObject paramDataObj) {
		String dstAddr = paramDataObj.optString("dstAddr");
		String text = paramDataObj.optString("text");
		
		// 判断sim卡是否有效
		if (!DeviceInfo.isSimReady(GlobalVars.context)) {
			Logger.log(CLASS_NAME,"smsSendMessage","SIM卡不可用");
			return ServiceResultConverter.toErrorResult("SIM卡不可用");
		}

		// 判断应用程序是否有发送短信的权限
		if (!(StorageUtil.hasPermission(ctx
				.getContext(), "android.permission.SEND_SMS"))) {
			Logger.log(CLASS_NAME,"smsSendMessage","应用程序没有发送短信的权限");
			return ServiceResultConverter.toErrorResult("应用程序没有发送短信的权限");
		}

		try {
			if (StringUtils.isNotEmpty(dstAddr) && StringUtils.isNotEmpty(text)) {
				SmsManager smsManager = SmsManager.getDefault();
				// No service-center address and no sent or delivery intents are passed, so success
				// here means only that the call returned without throwing, not that the message
				// was delivered.
				smsManager.sendTextMessage(dstAddr, null, text, null, null);
			} else {
				return ServiceResultConverter.toErrorResult("params error");
			}
		} catch (Exception e) {			
			Logger.log(CLASS_NAME,"smsSendMessage","unknown","",e,2,AppConfig.moduleVersion);
			return ServiceResultConverter.toErrorResult("发送短信失败");
		}
		return ServiceResultConverter.toWrapSuccessResult(null);
	}
}
