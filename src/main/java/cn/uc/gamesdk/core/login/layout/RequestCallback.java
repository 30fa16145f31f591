/*
 * Receives the outcome of an asynchronous request, with a response and, for some calls, the
 * LoginVo involved.
 */
package cn.uc.gamesdk.core.login.layout;

import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.global.LoginVo;

/**
 * 请求完成后的异步回调
 */
public interface RequestCallback{
	public void onSuccess(SdkResponse resultVo,LoginVo loginVo);
	public void onFailure(SdkResponse resultVo,LoginVo loginVo);
}
