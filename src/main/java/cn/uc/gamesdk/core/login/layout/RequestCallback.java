package cn.uc.gamesdk.core.login.layout;

import cn.uc.gamesdk.core.result.ResultVo;
import cn.uc.gamesdk.global.LoginVo;

/**
 * 请求完成后的异步回调
 */
public interface RequestCallback{
	public void onSuccess(ResultVo resultVo,LoginVo loginVo);
	public void onFailure(ResultVo resultVo,LoginVo loginVo);
}
