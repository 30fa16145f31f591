/*
 * Loads the image for the one captcha dialog on screen and hands it back to that dialog.
 * refreshCaptcha records the URL and callback under the class lock when a callback is given, or
 * reuses the recorded pair when the callback is null, and then downloads on a background thread.
 * cancelCaptcha clears the pair and dismisses the dialog on the main thread. A download whose
 * callback is no longer the recorded one is dropped, so a cancelled or replaced dialog never
 * receives a late image.
 */
package cn.uc.gamesdk.core.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.uc.gamesdk.core.common.BackgroundExecutor;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.login.RegisterService;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 当前显示的图片验证码：验证码框打开时加载图片，验证码输错时刷新图片，流程结束时取消。
 * 同一时间只显示一个验证码
 */
public class CaptchaCtrl {
	private static final String TAG = "CaptchaCtrl";
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Shared with the background downloads, and read or written only while holding the class lock.
	 */
	private static String currentUrl = null;
	private static UniversalCallback<Drawable> currentCallback = null;

	/**
	 * 加载验证码图片
	 *
	 * @param key 验证码框加载时为图片地址；刷新时为验证码所属的账号，刷新当前显示的验证码
	 * @param callback 验证码框接收图片（失败时为null）；为null时交给当前的验证码框
	 */
	public static void refreshCaptcha(String key, UniversalCallback<Drawable> callback) {
		final String url;
		final UniversalCallback<Drawable> target;
		// Copies the URL and callback while locked, so the background task works on a consistent
		// pair even if another call replaces them during the download.
		synchronized (CaptchaCtrl.class) {
			if (callback != null) {
				currentUrl = key;
				currentCallback = callback;
			} else if (currentCallback == null) {
				Logger.debug(TAG, "refreshCaptcha", "没有显示中的验证码: " + key);
				return;
			}
			url = currentUrl;
			target = currentCallback;
		}
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				Drawable image = download(url);
				synchronized (CaptchaCtrl.class) {
					// Identity check: if cancelCaptcha or a newer load replaced the callback
					// during the download, the image is discarded.
					if (target != currentCallback) {
						return;
					}
				}
				// Runs on the background thread, passing code -2 with a null image on any failure,
				// or 0 with the image on success.
				target.callback(image == null ? -2 : 0, image);
			}
		});
	}

	/**
	 * 验证码流程结束：关闭验证码框，之后到达的图片不再交给它
	 */
	public static synchronized void cancelCaptcha() {
		currentUrl = null;
		currentCallback = null;
		GlobalVars.globalHandler.post(new Runnable() {
			public void run() {
				RegisterService.dismissCaptcha();
			}
		});
	}

	/**
	 * Returns null on any exception or when the bytes do not decode as a bitmap, and disconnects
	 * the connection in every case.
	 */
	private static Drawable download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			InputStream in = connection.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				return bitmap == null ? null : new BitmapDrawable(GlobalVars.context.getResources(), bitmap);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.warn(TAG, "download", "验证码图片加载失败: " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
