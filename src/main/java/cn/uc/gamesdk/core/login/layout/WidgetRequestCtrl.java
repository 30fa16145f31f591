/*
 * Runs register, login and change-password requests on new background threads, reports each
 * outcome through a RequestCallback and records a tracking event per result. Every request first
 * checks connectivity and, when offline, fails with a CODE_NO_NETWORK response without contacting
 * the controllers. Success means a non-null response whose isSuccess() is true; a null or
 * unsuccessful response goes to onFailure. Callbacks run on the worker thread, so any view work
 * inside them has to be posted to the Android main thread.
 */
package cn.uc.gamesdk.core.login.layout;

import cn.uc.gamesdk.core.common.model.RegisterInfo;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.RegisterController;
import cn.uc.gamesdk.core.control.SettingsStore;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.download2.NetworkUtil;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;

/**
 * 各层的数据获取、数据交互的管理类
 * 使用callBack的方式返回结果
 */
public class WidgetRequestCtrl {
	public static final String TAG="WidgetRequestCtrl";

	//注册
	public static void register(final RegisterInfo registerVo,final RequestCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!NetworkUtil.isNetworkAvailable(GlobalVars.context)){//检查联网情况
					callback.onFailure(SdkResponse.withCode(SdkResponse.CODE_NO_NETWORK, "没有网络！"),null);
					EventTracker.track("LW_REGISTER_FAIL");
					return;
				}
				SdkResponse resultVo=RegisterController.register(1, registerVo);
				if(resultVo!=null&&resultVo.isSuccess()){
					EventTracker.track("LW_REGISTER_SUCC");
					callback.onSuccess(resultVo,null);
				}else{
					EventTracker.track("LW_REGISTER_FAIL");
					//注册失败
					LoginVo loginVo=new LoginVo();
					// The failure LoginVo carries back only the captcha that was entered.
					loginVo.setCaptcha(registerVo.getCaptcha());//将输入的验证码返回
					callback.onFailure(resultVo,loginVo);
				}
			}
		}).start();
	}

	//登录
	public static void login(final LoginVo loginVo, final RequestCallback callback) {
		// This is set on the calling thread before the worker starts, so it is already true even
		// if the network check then fails.
		GlobalVars.isLoginInteractionMode=true;//设置为活动模式
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!NetworkUtil.isNetworkAvailable(GlobalVars.context)){
					EventTracker.track("LW_LOGIN_FAIL_NONETWORK");
					callback.onFailure(SdkResponse.withCode(SdkResponse.CODE_NO_NETWORK, "没有网络！"),loginVo);
					return;
				}
				SdkResponse resultVo=LoginController.login(loginVo);
				// Runs on both outcomes once the controller returns.
				SettingsStore.setState("menu", true);
				if(resultVo!=null&&resultVo.isSuccess()){
					EventTracker.track("LW_LOGIN_SUCC");
					callback.onSuccess(resultVo,loginVo);
				}else{
					callback.onFailure(resultVo,loginVo);
					EventTracker.track("LW_LOGIN_FAIL");
				}
			}
		}).start();
	}

	/**
	 * 修改密码
	 * @param oldPwd
	 * @param newPwd
	 */
	public static void changePassword(final String oldPwd, final String newPwd,final RequestCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!NetworkUtil.isNetworkAvailable(GlobalVars.context)){
					callback.onFailure(SdkResponse.withCode(SdkResponse.CODE_NO_NETWORK, "没有网络！"),null);
					EventTracker.track("LW_CHANGEPASSWORD_FAIL");
					return;
				}
				// The controller takes the new password before the old one, the reverse of this
				// method's parameter order.
				SdkResponse resultVo=LoginController.changePassword(1, newPwd, oldPwd);
				if(resultVo!=null&&resultVo.isSuccess()){
					callback.onSuccess(resultVo,null);
					EventTracker.track("LW_CHANGEPASSWORD_SUCC");
				}else{
					callback.onFailure(resultVo,null); EventTracker.track("LW_CHANGEPASSWORD_FAIL");
				}
			}
		}).start();
	}
}
