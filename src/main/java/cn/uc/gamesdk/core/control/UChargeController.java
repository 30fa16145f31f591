/*
 * Opens the U-point recharge page. A blocking dialog is shown, and a background thread asks the
 * server for the page URL for the current game and the given server. The URL is then handed to
 * LoginGuard.openUrl. Every outcome dismisses the dialog on the UI thread, and failures add a "try
 * again later" toast.
 */
package cn.uc.gamesdk.core.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * U点充值控制器
 */
public class UChargeController {
	private static final String TAG = "UChargeCtrl";
	private static final String UPOINT_PAGE = "h5Recharge";
	private static final String SERVICE_AUTO_LOGIN = "paycenter.upoint.autoLogin";
	
	/**
	 * 进入U点充值
	 * 先请求后台取得充值页面url并保存
	 * @param activity
	 * @param serverId
	 */
	public static void openUPointCharge(final Activity activity, final int serverId) {
		// Not cancelable, so it stays up until the worker thread dismisses it.
		final ProgressDialog dialog = ProgressDialog.show(activity, "", "努力连接中...", true);
		dialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request is built as a JSON envelope, then split back into the service name
				// and data string for postRaw. If building fails, optString yields empty strings
				// and the request is still sent.
				JSONObject param = new JSONObject();
				JSONObject data;
				try {
					data = new JSONObject();
					data.put("gameId", GlobalVars.gameParam.getGameId());
					data.put("serverId", serverId);
					data.put("upayPage", UPOINT_PAGE);
					param.put("data", data);
					param.put("service", SERVICE_AUTO_LOGIN);
				} catch (JSONException e1) {
					Logger.log(TAG, "enterUPointChargePage", "io",
							"构建U点免充值请求参数错误", e1, 2, AppConfig.moduleVersion);
				}
				SdkResponse response = HttpWorker2.postRaw(null, param.optString("service"), param.optString("data"), AppConfig.moduleVersion);
				// Success needs both a success flag and a JSONObject payload. An empty or missing
				// url is then handled like a failed request.
				if (response.isSuccess() && response.getData() instanceof JSONObject) {
					JSONObject result = response.getData();
					String url = result.optString("url", "");
					if (StringUtils.isNotEmpty(url)) {
						LoginGuard.openUrl("uCharge", url);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(GlobalVars.context,
										"网络繁忙，请稍后重试", Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(GlobalVars.context,
									"网络繁忙，请稍后重试", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
}
