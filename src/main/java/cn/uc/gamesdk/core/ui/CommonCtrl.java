/*
 * Lazily created, unsynchronized singleton that holds the current Activity and one callback;
 * notifyCancel passes that Activity to the callback with code -2 to report a cancel.
 */
package cn.uc.gamesdk.core.ui;

import android.app.Activity;

import cn.uc.gamesdk.global.UniversalCallback;

public class CommonCtrl {
	
	private static final String TAG="UCCommonCtrl";
	private static CommonCtrl instance = null;
	private Activity activity = null;

	private CommonCtrl() {
	}

	/**
	 * 获取本类单例
	 */
	public static CommonCtrl getInstance() {

		if (instance == null) {
			instance = new CommonCtrl();
		}
		return instance;
	}

	/**
	 * 设置activity
	 * @param activity
	 */
	public CommonCtrl setActivity(Activity activity) {
		this.activity = activity;
		// Returns the shared instance, so setActivity can be chained after getInstance().
		return instance;
	}
	
	private UniversalCallback<Activity> callback;

	public void setCallback(UniversalCallback<Activity> callback) {
		this.callback = callback;
	}

	
	/**
	 * 取消操作的回调
	 */
	public void notifyCancel(){
		if (callback != null){
			// -2 表示取消
			callback.callback(-2, activity);
		}
	}

}
