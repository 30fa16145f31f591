/*
 * Holds two payment helpers. notifyPayResult maps a page result code to the game's pay callback.
 * alixPay checks for an external payment plugin package, binds its service with the application
 * context, runs one raw Binder transaction on a background thread, unbinds, and reports to the
 * handler.
 */
package cn.uc.gamesdk.core.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;

import cn.uc.gamesdk.core.common.BackgroundExecutor;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.pay.PayEvent;

/**
 * 支付控制: 支付页面的结果通知游戏; 经支付宝安全支付插件付款.
 */
public class PayController {
	private static final String TAG = "PayController";

	/** 支付宝安全支付插件的包名与支付服务接口 */
	private static final String ALIPAY_PLUGIN_PACKAGE = "com.alipay.android.app";
	private static final String ALIPAY_SERVICE = "com.alipay.android.app.IAlixPay";

	/**
	 * 把支付页面的结果通知游戏: 页面码 1 为支付成功, 以回调码 0 通知; 其他为支付失败, 回调码 -2
	 *
	 * @param payEvent 订单信息
	 * @param code 页面给出的结果码
	 */
	public static void notifyPayResult(PayEvent payEvent, int code) {
		Logger.log(TAG, "notifyPayResult", "code=" + code + ", orderId=" + payEvent.getOrderId());
		// Only 1 counts as success; for example, 0 or 3 from the page both reach the game as -2.
		CpNotifier.notifyPayResult(code == 1 ? 0 : -2, payEvent);
	}

	/**
	 * 以订单串调用支付宝插件付款. 结果发给handler: what 为 -1 表示插件未安装, 为 1 时 obj 为插件返回的结果串.
	 *
	 * @param context 上下文
	 * @param orderInfo 订单串
	 * @param handler 结果接收
	 */
	public static void alixPay(final Context context, final String orderInfo, final Handler handler) {
		try {
			// An existence check only; it throws if the package is absent.
			context.getPackageManager().getPackageInfo(ALIPAY_PLUGIN_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.log(TAG, "alixPay", "支付宝插件未安装");
			// -1 is also sent when binding fails below, so the handler cannot tell the two cases
			// apart.
			handler.obtainMessage(-1).sendToTarget();
			return;
		}
		// The application context outlives the caller's activity, so the later unbind does not
		// depend on that activity.
		final Context appContext = context.getApplicationContext();
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, final IBinder binder) {
				// Kept so the background task can unbind this same connection.
				final ServiceConnection self = this;
				// The transaction blocks until the plugin returns, so it runs off the connection
				// callback, which Android delivers on the main thread.
				BackgroundExecutor.execute(new Runnable() {
					public void run() {
						String result = null;
						Parcel data = Parcel.obtain();
						Parcel reply = Parcel.obtain();
						try {
							// IAlixPay.Pay(String orderInfo)
							data.writeInterfaceToken(ALIPAY_SERVICE);
							data.writeString(orderInfo);
							// Uses the first transaction code with flags 0, which makes a
							// synchronous call. The parcel must match the service's first method
							// in interface token and argument order.
							binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
							// Rethrows a remote exception, which lands in the catch and leaves
							// result null.
							reply.readException();
							result = reply.readString();
						} catch (Exception e) {
							Logger.error(TAG, "alixPay", "调用支付宝插件出错", e);
						} finally {
							data.recycle();
							reply.recycle();
							// Unbinds in finally, so the service is released whether the call
							// succeeded or failed.
							appContext.unbindService(self);
						}
						// what 1 is sent even after an error, with a null obj.
						handler.obtainMessage(1, result).sendToTarget();
					}
				});
			}

			public void onServiceDisconnected(ComponentName name) {
				Logger.debug(TAG, "alixPay", "支付宝插件服务断开");
			}
		};
		Intent intent = new Intent(ALIPAY_SERVICE).setPackage(ALIPAY_PLUGIN_PACKAGE);
		if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			handler.obtainMessage(-1).sendToTarget();
		}
	}
}
