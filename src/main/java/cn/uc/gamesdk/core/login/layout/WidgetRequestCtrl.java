package cn.uc.gamesdk.core.login.layout;

import cn.uc.gamesdk.core.common.vo.RegisterVo;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.request.LoginRequest;
import cn.uc.gamesdk.core.request.RegisterRequest;
import cn.uc.gamesdk.core.request.UiFlags;
import cn.uc.gamesdk.core.result.ResultVo;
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
	public static void register(final RegisterVo registerVo,final RequestCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!NetworkUtil.isAvailable(GlobalVars.context)){//检查联网情况
					callback.onFailure(ResultVo.create(-3, "没有网络！"),null);
					EventTracker.track("LW_REGISTER_FAIL");
					return;
				}
				ResultVo resultVo=RegisterRequest.register(1, registerVo);
				if(resultVo!=null&&resultVo.isSuccess()){
					EventTracker.track("LW_REGISTER_SUCC");
					callback.onSuccess(resultVo,null);
				}else{
					EventTracker.track("LW_REGISTER_FAIL");
					//注册失败
					LoginVo loginVo=new LoginVo();
					loginVo.setCaptcha(registerVo.getCaptcha());//将输入的验证码返回
					callback.onFailure(resultVo,loginVo);
				}
			}
		}).start();
	}

	//登录
	public static void login(final LoginVo loginVo, final RequestCallback callback) {
		GlobalVars.isLoginInteractionMode=true;//设置为活动模式
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!NetworkUtil.isAvailable(GlobalVars.context)){
					EventTracker.track("LW_LOGIN_FAIL_NONETWORK");
					callback.onFailure(ResultVo.create(-3, "没有网络！"),loginVo);
					return;
				}
				ResultVo resultVo=LoginRequest.login(loginVo);
				UiFlags.set("menu", true);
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
				if(!NetworkUtil.isAvailable(GlobalVars.context)){
					callback.onFailure(ResultVo.create(-3, "没有网络！"),null);
					EventTracker.track("LW_CHANGEPASSWORD_FAIL");
					return;
				}
				ResultVo resultVo=LoginRequest.changePassword(1, oldPwd, newPwd);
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
