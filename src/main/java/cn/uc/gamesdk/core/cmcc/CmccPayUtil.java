/*
 * Runs a phone-bill payment flow in stages that share the authInfo, cmccInfo and expired fields.
 * checkAuthCache loads the cached AuthInfo for this device; if there is none, queryAuthInfo asks
 * the server for a pay key and a login URL instead. fetchPayInfo then reuses the stored Cmcc login
 * info or fetches it from that URL, and requestPay posts the charge using both objects.
 * saveAuthInfo writes a usable pay key back to the store. The int results use -1 for success or a
 * usable state, and requestPay reads authInfo and cmccInfo without checks, so the earlier stages
 * must succeed first.
 */
package cn.uc.gamesdk.core.cmcc;

import android.content.Context;

import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.data.store.AuthInfoStore;
import cn.uc.gamesdk.core.download2.BaseDownload;
import cn.uc.gamesdk.core.model.AuthInfo;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.login2.CmccAuthQueryData;
import cn.uc.gamesdk.core.login2.CmccPayData;
import cn.uc.gamesdk.core.util.DeviceInfo;
import cn.uc.gamesdk.core.util.JsonUtils;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.PaymentInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 移动话费计费的认证与支付工具
 */
public class CmccPayUtil {

	private static final String TAG = "CmccPayUtil";
	
	/**
	 * Set by checkAuthCache when the cached record is too old, so that saveAuthInfo updates the
	 * stored row instead of inserting a new one.
	 */
	private boolean expired = false;
	
	/**
	 * Taken from ToastUtil when the object is built; used to read the IMEI and phone number.
	 */
	private Context context = ToastUtil.getContext();
	
	/**
	 * 计费需要的认证信息
	 */
	private AuthInfo authInfo;
	

	/**
	 * Filled either by needsRefresh from the preference copy or by fetchPayInfo from the login URL
	 * response.
	 */
	private CmccLoginInfo	cmccInfo;;
	
	/**
	 * 获取指定手机的认证信息，并缓存
	 */
	private AuthInfoStore authStore = new AuthInfoStore();
	
	private String url;
	
	
	/**
	 * 判断是否需要重新获取移动话费计费的登录信息
	 * 
	 * @return true 需要重新获取
	 */
	private boolean needsRefresh() {
		// Defaults to true, so a missing preference entry forces a fetch.
		boolean isNeedsRefresh = true;
		String cmccAppInfoJson = SdkPreference.getCmccLoginInfo();
		if (cmccAppInfoJson != null) {
			this.cmccInfo = new CmccLoginInfo(cmccAppInfoJson, true);

			// Stored info is reused only when it belongs to the same phone number as authInfo and
			// is not expired; for example, a changed number forces a refetch even if the old entry
			// is still valid. authInfo must already be set here.
			if (this.cmccInfo.getPhone().equals(this.authInfo.getPhoneNumber())
					&& !this.cmccInfo.isExpired()) {
				isNeedsRefresh = false;
			}
		}

		return isNeedsRefresh;
	}
	
	/**
	 * 获取计费需要的认证信息，以及计费信息，提交到游戏方支付信息
	 * 
	 * @param payMoney
	 *            付款金额
	 * @param userInfoObj
	 *            付款扩充信息
	 * @return 服务端返回的结果
	 */

	
	public SdkResponse requestPay(float payMoney, PaymentInfo userInfoObj) {
		//获取标准化的参数
		CmccPayData postData = new CmccPayData();
		postData.setPayAmount(payMoney);
		postData.setSid(GlobalVars.currentSid);
		// The pay key comes from the auth step, while phone, login key and pay user id come from
		// the login info.
		postData.setPayKey(this.authInfo.getPayKey());
		postData.setPhone(this.cmccInfo.getPhone());
		postData.setLoginKey(this.cmccInfo.getLoginKey());
		postData.setPayUserId(this.cmccInfo.getPayUserId());
		postData.setCallbackInfo(userInfoObj.getCustomInfo());

		postData.setGrade(userInfoObj.getGrade());
		postData.setRoleId(userInfoObj.getRoleId());
		postData.setRoleName(userInfoObj.getRoleName());
		// The server response is returned to the caller without being inspected.
		return HttpWorker2.post("pay.charge.cmcc.pay", postData,
				"core_3.3.7");
	}

	/**
	 * 获取手机号码的认证信息
	 * 
	 * @return 认证信息对象
	 */
	public AuthInfo getAuthInfo() {
		return this.authInfo;
	}

	/**
	 * 设值手机号码的认证信息对象
	 * 
	 * @param tmp
	 *            手机号码的支撑信息
	 * @see AuthInfo
	 */
	public void setAuthInfo(AuthInfo tmp) {
		this.authInfo = tmp;
	}

	/**
	 * 获取移动话费计费request接口返回登录用户信息
	 * 
	 * @return CmccLoginInfo 登录信息
	 * @see CmccLoginInfo
	 */
	public CmccLoginInfo getCmccInfo() {
		return this.cmccInfo;
	}

	/**
	 * 获取URL地址
	 * 
	 * @return URL地址
	 */
	public String getUrl() {
		return this.url;
	}


	/**
	 * 检查本地缓存的认证信息是否存在及是否过期
	 * 
	 * @return 0,无缓存;2,缓存已过期;-1,缓存可用
	 */
	 public int checkAuthCache() {
	    // The cache is keyed by IMEI, so an entry belongs to the device, not to the phone number.
	    String code = DeviceInfo.getImei(this.context);
	    this.authInfo = this.authStore.query(code); 

	    if ((this.authInfo != null) && (this.authInfo != null )){
	      long authDate = this.authInfo.getAuthTime();
	      // 缓存有效期为7天
	      if (System.currentTimeMillis() - authDate > 604800000L) {
	        // Returns 2 with authInfo still loaded and expired set, so a later saveAuthInfo
	        // updates the same record.
	        this.expired = true; return 2;
	      }

	    }
	    else
	    {
	    	return 0;
	    }

	    return -1;
	  }
	
	/**
	 * 查询认证信息
	 *  
	 */
	public int queryAuthInfo() {

		// 1 means error; it stays 1 when the request fails or the response carries no sid.
		int resultCode = 1;
		CmccAuthQueryData postData = new CmccAuthQueryData();
		postData.setPhone(DeviceInfo.getPhoneNumber(this.context));
		postData.setSid(GlobalVars.currentSid);

		SdkResponse response = HttpWorker2.post("pay.charge.cmcc.queryKUL",
				postData, "core_3.3.7");

		if (response.isSuccess()) {
			String code = DeviceInfo.getImei(this.context);

			this.authInfo = new AuthInfo();
			this.authInfo.setImei(code);
			JSONObject resultJson = (JSONObject) response.getData();
			try {

				String sid = JsonUtils.getString(resultJson, "sid",  "");
				int timeout = JsonUtils.getInt(resultJson, "timeout", 0);
				// An empty sid means the query gave no session, so nothing else is read.
				if (sid != null && sid.length() > 0) {

					LoginController.startSessionTimer(sid, timeout);

					this.authInfo.setLoginUrl(JsonUtils.getString(resultJson, "loginUrl", ""));
					this.authInfo.setUa(JsonUtils.getString(resultJson, "ua", ""));

					// result 为 0 表示成功
					if (JsonUtils.getInt(resultJson, "result", 1) == 0) {
						String payKey = JsonUtils.getString(resultJson, "payKey", "");

						if (payKey != null && payKey.length() > 0) {
							this.authInfo.setPayKey(payKey);
							// -1 means a pay key was obtained and payment can proceed.
							resultCode = -1;
						}
						else
						{
							Logger.log(TAG,"queryCmccAuthInfo",
									"unknown", "查询成功，但未获得正确授权。" + resultJson.toString(),
									null, 2, "core_3.3.7");

	                          resultCode = 1;
						}
					
					} else {
						// A non-zero result means the number is not yet authorized; the refer and
						// download URLs and the two delays (default 30 and 40) are kept for the
						// caller, and the method returns 0.
						String referUrl = JsonUtils.getString(resultJson,"referUrl", "");
						String downUrl =JsonUtils.getString(resultJson,  "downUrl", "");
						int delayDown = JsonUtils.getInt(resultJson,"delayDown", 30);
						int delayLogin = JsonUtils.getInt(resultJson, "delayLogin", 40);

						this.authInfo.setDownUrl(downUrl);
						this.authInfo.setReferUrl(referUrl);
						this.authInfo.setDelayDown(delayDown);
						this.authInfo.setDelayLogin(delayLogin);

						resultCode = 0;
					}
					
				} else {
					Logger.log(TAG,"queryCmccAuthInfo",
							"unknown", "查询移动话费计费授权请求出错。" + resultJson.toString(),
							null, 2, "core_3.3.7");
				}
			} catch (Exception e) {
				// Any failure while reading the JSON falls back to the error code.
				resultCode = 1;
				Logger.error(TAG, "queryCmccAuthInfo",
						"查询移动话费计费授权时出错。", e);
			}
		}
		return resultCode;
	}
	
	
	/**
	 * 获取计费接口传输的用户与二次认证Url信息
	 * 
	 * @return 执行结果:0,失败;-1,成功或无需重新获取;
	 */
	public int fetchPayInfo(){
		int operationState = -1;
		if(needsRefresh()){
			if(this.authInfo.getLoginUrl()!=null&&this.authInfo.getLoginUrl().startsWith("http://")){
				BaseDownload cmccHttp = new BaseDownload(this.authInfo.getUa());
				String cmccResponseMsg = cmccHttp.fetch(this.authInfo.getLoginUrl(),new HashMap<String, String>());
				//失败重试2次
				int errorCounter = 2;
				while(errorCounter > 0){
					if(cmccHttp.getResponseCode()!=200){
						cmccResponseMsg = cmccHttp.fetch(this.authInfo.getLoginUrl(),new HashMap<String, String>());
						errorCounter--;
					}else{
						break;
					}
				}

				this.cmccInfo = new CmccLoginInfo(cmccResponseMsg);
				// A trimmed result code of "0" means success. The phone is copied from authInfo so
				// that needsRefresh can match it next time.
				if(this.cmccInfo.getResultCode().trim().equalsIgnoreCase("0")){
					this.cmccInfo.setPhone(this.authInfo.getPhoneNumber());
					String taskKey = this.cmccInfo.toJson();
					// Only a non-empty JSON form is saved to preferences.
					if(taskKey != null && taskKey.length() > 0){
						SdkPreference.saveCmccLoginInfo(taskKey);
					}
				}else{
					operationState = 0;
				}
			}else{
				operationState = 0;
			}
		}
		return operationState;
	}
	
	/**
	 * 保存认证信息到缓存
	 */	
	public void saveAuthInfo(){
		// A record is stored only when its pay key is non-empty and is not "0".
		if (!StringUtils.isEmpty(this.authInfo.getPayKey())) {
			if(!this.authInfo.getPayKey().equals("0")){
			if (this.expired) {
				this.authStore.update(this.authInfo);
			} else {
				this.authStore.insert(this.authInfo);
			}
			}
		}
	}
}
