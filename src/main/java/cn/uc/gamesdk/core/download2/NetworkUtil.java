/*
 * Static helpers over Android's ConnectivityManager, TelephonyManager and the platform default
 * proxy. Each call queries the system afresh, and the proxy helpers build on the active-network
 * check.
 */
package cn.uc.gamesdk.core.download2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import org.apache.http.HttpHost;

/**
 * 网络状态：是否联网、接入点类型、运营商，以及移动网络（wap接入点）的代理
 */
public class NetworkUtil {

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when the connectivity service is unavailable or no network is active;
		// callers treat null as offline.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info != null && info.isConnected();
	}

	/**
	 * 接入点类型：wifi，移动网络为接入点名（如 cmwap、cmnet），未联网为 none
	 */
	public static String getApnType(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		// Example: a connected mobile network whose extra info is "CMNET" yields "cmnet", and no
		// extra info yields "unknown".
		return apn == null ? "unknown" : apn.toLowerCase();
	}

	/**
	 * 当前移动网络是否经代理（wap 接入点）
	 */
	public static boolean isProxyNetwork(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		// Wi-Fi is never treated as proxied, even when a default proxy host is set.
		return info != null && info.getType() != ConnectivityManager.TYPE_WIFI && getProxyHost(ctx) != null;
	}

	@SuppressWarnings("deprecation")
	public static String getProxyHost(Context ctx) {
		return Proxy.getDefaultHost();
	}

	@SuppressWarnings("deprecation")
	public static int getProxyPort(Context ctx) {
		return Proxy.getDefaultPort();
	}

	/**
	 * 代理网络时的代理主机，否则为 null
	 */
	public static HttpHost getProxyHttpHost(Context ctx) {
		if (!isProxyNetwork(ctx)) {
			return null;
		}
		// Only reached after isProxyNetwork has confirmed a non-null host.
		return new HttpHost(getProxyHost(ctx), getProxyPort(ctx));
	}

	/**
	 * 运营商编码（MCC+MNC），取不到时为空串
	 */
	public static String getNetworkOperator(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service and a null operator both give an empty string.
		String operator = tm == null ? null : tm.getNetworkOperator();
		return operator == null ? "" : operator;
	}
}
