/*
 * Runs update checks, downloads and unzips by sending a Bundle with an integer "action" to the
 * dispatchers that CoreDispatcher returns for Commands.CheckAndDownload and Commands.Unzip. Action
 * 0 starts the work and action 1 registers a result listener. The static flags updateEnabled,
 * downloadInProgress and unzipInProgress are shared by every method. Each method returns early
 * when updates are disabled. The methods that start work also return early while their in-progress
 * flag is set, and dispatcher callbacks clear those flags. setDownloadAndUnzipListener chains a
 * successful download into startUnzip and reports both outcomes to the caller's listener.
 */
package cn.uc.gamesdk.core.pay.config;

import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.http.UpdateListener;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IDispatcher;

public class UpdateController {

	private static String TAG = "core.UIRexUpdate";
	/*
	 * 是否可以更新
	 * */
	public static boolean updateEnabled = true;
	/**
	 * Stays -1 until a frequency arrives through the update listener or asyncCheckDownload. It is
	 * written before the busy check, so a frequency that arrives during a running download is
	 * still recorded.
	 */
	public static int updateFrequency = -1;
	/*
	 * 此标志位为true表示有下载操作
	 * */
	public static boolean downloadInProgress = false;
	/*
	 * 此标志位为true表示有解压操作
	 * */
	public static boolean unzipInProgress = false;
	/**
	 * Frequencies are only handled after this registration. Each one starts a check/download
	 * through the same flow as asyncCheckDownload, unless one is already running.
	 */
	public static void setUpdateFreqInterceptor(){
		if(!updateEnabled){
			Logger.debug(TAG,"setUpdateFreqInteceptor","没有启用更新");
			return;
		}
		//设置更新频率监听器，收到更新频率后检查并下载更新
		SdkResponse.setUpdateListener(new UpdateListener()
		{
			@Override
			public void onUpdateFrequency(int frequency)
			{
				updateFrequency = frequency;
				// For example, if frequency 3 arrives while a download runs, updateFrequency
				// becomes 3 and nothing is dispatched.
				if(UpdateController.downloadInProgress){
					Logger.debug(TAG,"checkAndDownload", "已有检查下载更新操作");
					return;
				}
				// The flag is set before invoke, so another frequency that arrives during the
				// dispatch is rejected by the check above.
				UpdateController.downloadInProgress = true;
				IDispatcher pd = CoreDispatcher.getInstance().getDispatcher(Commands.CheckAndDownload);
				Bundle bundle = new Bundle();
				bundle.putInt("action", 0);
				bundle.putInt("updateFreq", frequency);
				UCCallbackListener callback = new UCCallbackListener<String>() {
					@Override
					public void callback(int statusCode, String msg) {
						// This is cleared for every status code, so the next frequency or
						// asyncCheckDownload call can start a new check.
						UpdateController.downloadInProgress = false;
						Logger.debug(TAG,"checkAndDownload", "检查/下载更新完成"+"statuscode:"+statusCode+"msg:"+msg);
					}
				};
				Logger.debug(TAG,"checkAndDownload", "更新频率为："+frequency);
				pd.invoke(Commands.CheckAndDownload, bundle, null,callback);
				}
			});
		Logger.log(TAG,"setUpdateFreqInteceptor", "设置更新频率监听器");
	}
	
	/**
	 * Starts a check/download directly with the given frequency, without waiting for one from
	 * SdkResponse.
	 */
	public static void asyncCheckDownload(int frequency){
		if(!updateEnabled){
			Logger.debug(TAG, "asynCheckDownload", "没有启用更新");
			return;
		}
		updateFrequency = frequency;
		if(downloadInProgress){
			Logger.debug(TAG, "asynCheckDownload", "已有检查/下载更新操作");
			return;
		}
		downloadInProgress = true;
		//获取UI的内容更新分发器
		IDispatcher pd = CoreDispatcher.getInstance().getDispatcher(Commands.CheckAndDownload);
		//准备分发任务的信息并进行分发
		Bundle bundle = new Bundle();
		bundle.putInt("action", 0);
		bundle.putInt("updateFreq", frequency);
		UCCallbackListener callback = new UCCallbackListener<String>() {
			@Override
			public void callback(int statusCode, String msg) {
				UpdateController.downloadInProgress = false;
				Logger.debug(TAG,"asynCheckDownload", "检查/下载更新完成"+"statuscode:"+statusCode+"msg:"+msg);
			}
		};
		Logger.log(TAG,"asynCheckDownload", "调用更新模块的检查更新/下载更新操作");
		pd.invoke(Commands.CheckAndDownload, bundle,null,callback);
	}
	
	/**
	 * Registers the listener with action 1 and starts nothing. This method does not touch
	 * downloadInProgress, so the listener must clear it itself, as setDownloadAndUnzipListener
	 * does.
	 */
	public static void setDownloadListener(UCCallbackListener<String> listener){
		if(!updateEnabled)
			return;
		IDispatcher pd = CoreDispatcher.getInstance().getDispatcher(Commands.CheckAndDownload);
		Bundle bundle = new Bundle();
		bundle.putInt("action", 1);
		Logger.log(TAG,"setDownloadListener", "设置下载回调对象");
		pd.invoke(Commands.CheckAndDownload, bundle,null,listener);
	}

	/**
	 * Unzip results are handled here. A failure marks H5 as unavailable, and both a failure and a
	 * success rebuild the UI HTML entry configuration.
	 */
	public static void asyncCheckUnzip() {
		if(!updateEnabled){
			Logger.debug(TAG, "asyncCheckUnzip", "没有启用更新");
			return;
		}
		if(unzipInProgress){
			Logger.debug(TAG, "asyncCheckUnzip", "已有检查/解压操作");
			return;
		}
		//获取update的解压分发器
		IDispatcher updateDispatcher = CoreDispatcher.getInstance().getDispatcher(Commands.Unzip);
		//准备分发任务的信息
		Bundle params = new Bundle();
		params.putInt("action", 0);
		//在调用解压前立即标志为true
		unzipInProgress = true;
		//实现一个回调对象
		UCCallbackListener<String> callback = new UCCallbackListener<String>() {
			@Override
			public void callback(int statusCode, String msg) {
			switch (statusCode) {
			case UCGameSDKStatusCode.FAIL:
				unzipInProgress = false;
				//解压失败，清空H5资源，重设入口配置
				LoginConfig.setH5Available(false);
				RexConfCtrl.initUiHtmlEntryConf();
				Logger.debug(TAG,"asyncCheckUnzip", "检查解压/解压操作失败，清空H5资源，重设入口配置"+"statuscode:"+statusCode+"msg:"+msg);
				break;
			case UCGameSDKStatusCode.SUCCESS:
				//解压完成，重新设置H5页面的入口配置
				unzipInProgress = false;
				RexConfCtrl.initUiHtmlEntryConf();
				Logger.debug(TAG,"asyncCheckUnzip", "检查解压/解压操作完成，重设H5入口配置"+"statuscode:"+statusCode+"msg:"+msg);
				break;
			// Any other status code leaves unzipInProgress true, so later unzip requests are
			// skipped until FAIL or SUCCESS arrives.
			default:
				break;
			}
		}
	};
	//调用update模块的解压方法
	Logger.log(TAG, "asyncCheckUnzip", "调用更新模块的检查解压/解压方法");
	updateDispatcher.invoke(Commands.Unzip, params,null,callback);
	}
	/**
	 * Unlike asyncCheckUnzip, this method hands the caller's callback straight to the dispatcher.
	 * That callback must reset unzipInProgress, otherwise every later unzip request is skipped.
	 */
	public static void startUnzip(UCCallbackListener<String> callback){
		if(!updateEnabled){
			Logger.debug(TAG, "asyncCheckUnzip", "没有启用更新，不继续往下执行解压");
			return;
		}
		if(unzipInProgress){
			Logger.debug(TAG, "asyncCheckUnzip", "已有检查解压操作，不继续往下执行解压");
			return;
		}
		//获取update的解压分发器
		IDispatcher updateDispatcher = CoreDispatcher.getInstance().getDispatcher(Commands.Unzip);
		//准备分发任务的信息
		Bundle params = new Bundle();
		params.putInt("action", 0);
		//在调用解压前立即标志为true
		unzipInProgress = true;
		//调用update模块的解压方法
		Logger.debug(TAG, "asyncCheckUnzip", "调用update模块的解压方法");
		updateDispatcher.invoke(Commands.Unzip, params,null,callback);
	}

	/**
	 * Uses action 1 to register the listener with the unzip dispatcher without starting an unzip.
	 */
	public static void setUnzipListener(UCCallbackListener<String> listener){
		if(!updateEnabled){
			Logger.debug(TAG,"setUnzipListener", "没有启用更新");
			return;
		}
		IDispatcher updateDispatcher = CoreDispatcher.getInstance().getDispatcher(Commands.Unzip);
		Bundle bundle = new Bundle();
		bundle.putInt("action", 1);
		Logger.debug(TAG,"setUnzipListener","设置解压回调对象");
		updateDispatcher.invoke(Commands.Unzip, bundle,null,listener);
	}
	/**
	 * @param listener 返回的是下载完成以及解压成功或失败的信息
	 * 
	 * */
	public static void setDownloadAndUnzipListener(final UCCallbackListener<String> listener){
		if(!updateEnabled){
			Logger.debug(TAG,"setDownloadAndUnzipListener", "没有启用更新");
			return;
		}
		// The wrapped listener maps download FAIL directly to the caller and turns SUCCESS into an
		// unzip. Status codes other than these two are ignored.
		setDownloadListener(new UCCallbackListener<String>(){

			@Override
			public void callback(int statusCode, String msg) {
				switch(statusCode){
				case UCGameSDKStatusCode.FAIL:
					downloadInProgress = false;
					listener.callback(UCGameSDKStatusCode.FAIL, msg);
					Logger.debug(TAG,"setDownloadAndUnzipListener", "下载操作失败"+"statuscode:"+statusCode+"---msg:"+msg);
					break;
				case UCGameSDKStatusCode.SUCCESS:
					//下载完成，执行解压操作，并把结果通过回调监听器告知
					Logger.debug(TAG,"setDownloadAndUnzipListener", "下载操作完成，执行解压操作");
					downloadInProgress = false;
					// If updates are disabled or an unzip is already running, startUnzip returns
					// without invoking, and the caller's listener gets no result for this
					// download.
					startUnzip(new UCCallbackListener<String>() {
						@Override
						public void callback(int statusCode, String msg) {
							switch (statusCode) {
							case UCGameSDKStatusCode.FAIL:
								// This mirrors the FAIL handling in asyncCheckUnzip and also
								// forwards FAIL to the caller.
								unzipInProgress = false;
								//解压失败，清空H5资源，重设H5入口设置
								LoginConfig.setH5Available(false);
								RexConfCtrl.initUiHtmlEntryConf();
								Logger.debug(TAG,"setDownloadAndUnzipListener", "解压操作失败，清空H5资源，重设H5入口设置"+"statuscode:"+statusCode+"msg:"+msg);
								listener.callback(UCGameSDKStatusCode.FAIL,msg);
								break;
							case UCGameSDKStatusCode.SUCCESS:
								//解压完成，重新设置H5页面的入口配置
								Logger.debug(TAG,"setDownloadAndUnzipListener", "解压操作完成，重设H5入口设置"+"statuscode:"+statusCode+"msg:"+msg);
								unzipInProgress = false;
								RexConfCtrl.initUiHtmlEntryConf();
								listener.callback(UCGameSDKStatusCode.SUCCESS, msg);
								break;
							default:
								break;
							}
						}
					});
					break;
				}
			}
			
		});
	}
}
