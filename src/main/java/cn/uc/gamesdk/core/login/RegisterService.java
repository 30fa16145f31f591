/*
 * Shows one image-captcha dialog at a time on the UI thread and passes its result on to the
 * caller. The open dialog is kept in the static currentDialog field. showCaptcha replaces any
 * earlier dialog, a cancel result clears the field, and dismissCaptcha closes whatever is still
 * open.
 */
package cn.uc.gamesdk.core.login;

import android.app.Activity;
import android.net.Uri;

import cn.uc.gamesdk.core.captcha.CaptchaDialog;
import cn.uc.gamesdk.core.captcha.CaptchaType;
import cn.uc.gamesdk.core.captcha.LoginCaptchaDialog;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.UniversalCallback;

/**
 * 登录控件中的图片验证码框：登录、注册、短信验证码等请求要求验证码时弹出。
 * 回调 1 带回输入的验证码（框保留，验证码错误时刷新图片），2 表示用户取消。
 * 同一时间只显示一个验证码框，流程结束时（CaptchaCtrl.cancelCaptcha）由 dismissCaptcha 关闭。
 */
public class RegisterService {

	private static final String TAG = "RegisterService";

	private static CaptchaDialog currentDialog = null;

	/**
	 * 在主线程弹出验证码框
	 * @param type 使用验证码的场景
	 * @param activity 显示验证码框的 Activity
	 * @param key 验证码所属的账号（手机号、设备标识）
	 * @param callback 结果回调
	 */
	public static void showCaptcha(final CaptchaType type, final Activity activity, final String key,
			final UniversalCallback<String> callback) {
		// The key is URI-encoded so that characters such as + or & in it cannot break the query
		// string of the image URL.
		final String imageUrl = ServerUrls.getServerUrl("auth") + "?key=" + Uri.encode(key);
		Logger.debug(TAG, "showCaptcha", type + " " + key);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The previous dialog is closed first, so at most one captcha dialog is on screen.
				dismissCaptcha();
				currentDialog = new LoginCaptchaDialog(activity, type, imageUrl, new UniversalCallback<String>() {
					@Override
					public void callback(Integer code, String captcha) {
						// Only a cancel clears the field. Any other result leaves the dialog open
						// and referenced, so dismissCaptcha has to close it later.
						if (code == CaptchaDialog.RESULT_CANCEL) {
							currentDialog = null;
						}
						callback.callback(code, captcha);
					}
				});
				currentDialog.show();
			}
		});
	}

	/**
	 * 关闭显示中的验证码框
	 */
	public static void dismissCaptcha() {
		// Does nothing when no dialog is open, so it may be called more than once.
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}
}
