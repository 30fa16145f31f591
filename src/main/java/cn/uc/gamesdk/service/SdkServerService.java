/*
 * Forwards a page request to the SDK server. The request's data object has its configured password
 * fields encrypted in place and the current sid added, and is posted with HttpWorker2. Which
 * fields to encrypt, and with which securityFmt, comes from the ServiceConfig.getSdkServerConfig
 * array, matched by service name. A reply with code 133 fetches a new key with
 * KeyManager.fetchKey, restores the plain values saved by processPassword and repeats the call;
 * execute allows one repeat. A successful object reply carrying a sid starts the session timer
 * through LoginController.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.ServiceConfig;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.security.KeyManager;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerService extends Service {
	public static final String CLASS_NAME = "SdkServerService";
	public static final String METHOD_CALL_SDK_SERVER = "callSdkServer";
	
	
	/**
	 * Returns false for every action.
	 */
	@Override
	public boolean isSynch(String action) {
		return false;
	}
	
	/**
	 * remainRetry counts the repeats still allowed after a 133 reply. Starting from 1, the worst
	 * case is two posts and two key fetches: the first reply is 133, a key is fetched, the retry
	 * runs with 0, the second reply is 133, another key is fetched, and then the network error is
	 * returned.
	 */
	public ServiceResult callSdkServer(int remainRetry,JSONObject paramDataObj,String callbackId) {
		try {
			String remoteMethod = paramDataObj.optString("url", null);
			String service = paramDataObj.optString("service");//processPassword需要用到service
			JSONObject dataObj = paramDataObj.optJSONObject("data");
			// A missing data object is replaced by an empty one that is not attached to
			// paramDataObj; a retry then starts again from another empty object.
			if(dataObj == null){
				dataObj = new JSONObject();
				Logger.debug(CLASS_NAME, "callSdkServer", "paramObj 没有data传递");
			}
			//处理密码问题
			Map<String,String> originalPasswordsMap = new HashMap<String,String>();
			if(!this.processPassword(service, dataObj, originalPasswordsMap)){
				return ServiceResultConverter.toErrorResult("");
			}
			// sid is added after encryption and is put again on each retry.
			dataObj.put("sid", GlobalVars.currentSid);
			SdkResponse resp = HttpWorker2.postRaw(remoteMethod,service,dataObj.toString(),AppConfig.moduleVersion);
			if (resp.isSuccess()) {
				// Only an object payload is checked for a session. A non-empty sid starts the
				// timer with the reply's timeout, which is 0 when absent. The full response JSON
				// is returned either way.
				if(resp.getData() instanceof JSONObject){
					JSONObject dataJsonObj = (JSONObject)resp.getData();
					String sid = dataJsonObj.optString("sid");
					int timeout = dataJsonObj.optInt("timeout");
					if(sid != null && !"".equals(sid)){
						LoginController.startSessionTimer(sid, timeout);
					}
				}
				return ServiceResultConverter.toSuccessResult(resp.toJson());
			} else {
				if (resp.getCode() == 133) {
					//重新获取服务器公钥
		            boolean result = KeyManager.fetchKey();
		            if (!result) {
						return ServiceResultConverter
						.toErrorResult("网络没有响应，请稍后再试");
					}
		            if(remainRetry > 0){
		            	//还原原始密码等属性，重新发送时再次加密
		            	for(String originalPwdKey : originalPasswordsMap.keySet()){
		            		if(originalPasswordsMap.containsKey(originalPwdKey)){
		            			String originalPwd = originalPasswordsMap.get(originalPwdKey);
			            		dataObj.remove(originalPwdKey);
			            		dataObj.put(originalPwdKey,originalPwd);
		            		}else{
		            			Logger.log(CLASS_NAME, "callSdkServer", "INNER", "对"+service+"重新发送请求时出现异常，重新发送请求中，无"+originalPwdKey+"属性", null, 2, AppConfig.moduleVersion);
		            			return ServiceResultConverter
		            			.toErrorResult("网络错误。");
		            		}
		            	}
		            	//重新发送包
		            	return callSdkServer(remainRetry-1,paramDataObj,callbackId);	
		            }else{
		             	return ServiceResultConverter
						.toErrorResult("网络错误。");			
		            }
				} else if(resp.getCode() == 134){
					return ServiceResultConverter
					.toErrorResult("验证失败，请重新输入密码！");
				}else{
					return ServiceResultConverter
					.toErrorResult(resp.getMessage());
				}
			}
		} catch (JSONException e) {
			Logger.log(CLASS_NAME, "callSdkServer", "json", "为请求添加sid异常，将影响请求的进行。请求的service为"+paramDataObj.optString("service"), null, 2, AppConfig.moduleVersion);
			return ServiceResultConverter.toErrorResult(
					"callSdkServer", e);

		}
	}
		
	
	/**
	 * 处理发送包的密码
	 * @param service
	 * @param paramDataObj
	 * @param originalPasswords 保存加密前的原始密码
	 * @return  是否继续执行 true:继续往下执行,false:不再往下执行
	 */
	private boolean processPassword(String service,JSONObject paramDataObj,Map<String,String> originalPasswords){
		// Returns false, and the caller then aborts, in these cases: service is empty; the data or
		// the map is null; a matched field name is empty; a named field is missing from the data;
		// securityFmt is not 1 or 2; the config cannot be read; or encryption throws. A service
		// with no matching config entry leaves the data untouched and returns true.
		boolean flag = false;
		if(StringUtils.isEmpty(service)){
			Logger.log(CLASS_NAME, "processPassword", "INNER", "传递过来的service为空！", null, 2,AppConfig.moduleVersion);
		}else if(paramDataObj == null){
			Logger.log(CLASS_NAME, "processPassword", "INNER", "传递过来的paramDataObj为空!", null, 2,AppConfig.moduleVersion);
		}else if(originalPasswords == null){
			Logger.log(CLASS_NAME, "processPassword", "INNER", "传递过来的originalPassword为空!", null, 2,AppConfig.moduleVersion);
		}else{
			//获取到配置信息
			JSONArray sdkServerArr = ServiceConfig.getSdkServerConfig();
            try {
            	for (int i = 0; i < sdkServerArr.length(); i++) {
        			JSONObject ob = sdkServerArr.getJSONObject(i);
        			String configService = ob.optString("service");
        			if(StringUtils.isNotEmpty(configService) && service.equals(configService)){
        				//找到对应的service进行处理,每个服务器可有多个属性是密码
        				JSONArray fields = ob.getJSONArray("fields");
        				for(int j=0;j<fields.length();j++){
        					JSONObject configJsonObject = fields.getJSONObject(j);
        					String fieldName = configJsonObject.optString("name");
        					int cipher = configJsonObject.optInt("securityFmt");
        					String password = null;
        					if(StringUtils.isEmpty(fieldName)){
        						Logger.log(CLASS_NAME, "processPassword", "resource", "本地保存的sdkServer_service_config.json异常，本地存储的文件内容为" + sdkServerArr.toString(), null, 2,AppConfig.moduleVersion);
        						return false;
        					}else{
        						// Fields are changed one at a time, so a failure on a later field
        						// leaves earlier ones already encrypted; the caller then returns
        						// an error without sending.
        						password = paramDataObj.getString(fieldName);
        						originalPasswords.put(fieldName, password);
        						//获取到密码，开始rsa加密，根据cipher来确定如何加密
        						switch (cipher) {
								case 1:{
									String cipherPwd = KeyManager.encrypt(1,password);
									paramDataObj.put(fieldName, cipherPwd);
									break;
								}
								case 2:
									String cipherPwd = KeyManager.encrypt(2,password);
									paramDataObj.put(fieldName, cipherPwd);
									break;
								
								default:{
									//配置文件错误
									Logger.log(CLASS_NAME, "processPassword", "resource", "本地保存的sdkServer_service_config.json配置信息异常，本地存储的文件内容为"+sdkServerArr.toString(), null, 2,AppConfig.moduleVersion);
									return false;
								}
								
								}
        					}

        				}
        				flag = true;
        				break; 
        			}    			
        		}
            	flag = true; 	
			} catch (JSONException e) {//异常时此次请求失败
				Logger.log(CLASS_NAME, "processPassword", "resource", "sdkServer_service_config.json解析异常，本地存储的文件内容为"+sdkServerArr.toString(), null, 2,AppConfig.moduleVersion);
				flag = false;
			} catch (Exception e) {
				Logger.log(CLASS_NAME, "processPassword", "resource", "对密码进行RSA加密异常", null, 2,AppConfig.moduleVersion);
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public ServiceResult execute(String action, JSONObject paramDataObj,
			String callbackId) {
			// Each call starts with one retry allowed. Other actions return null, and action must
			// be non-null.
			if (action.equals(METHOD_CALL_SDK_SERVER)) 
				return callSdkServer(1,paramDataObj,callbackId);
			
			return null;
	}

}
