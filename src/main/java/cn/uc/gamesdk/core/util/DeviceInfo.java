/*
 * Wraps TelephonyManager and Settings.Secure reads so callers get strings instead of nulls. The
 * three telephony string getters also turn any RuntimeException, such as a SecurityException for a
 * missing permission, into an empty string.
 */
package cn.uc.gamesdk.core.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息：IMEI、IMSI、本机号码、SIM卡状态、设备UUID（Android ID）。
 * 无权限或无电话功能时返回空串
 */
public class DeviceInfo {

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 设备号（IMEI/MEID），需READ_PHONE_STATE权限
	 */
	public static String getImei(Context context) {
		try {
			// A null TelephonyManager throws NullPointerException here, which the catch also turns
			// into an empty string.
			return nonNull(telephony(context).getDeviceId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * SIM卡的IMSI，需READ_PHONE_STATE权限
	 */
	public static String getImsi(Context context) {
		try {
			return nonNull(telephony(context).getSubscriberId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * SIM卡上登记的本机号码，多数SIM卡没有登记时为空串
	 */
	public static String getPhoneNumber(Context context) {
		try {
			return nonNull(telephony(context).getLine1Number());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static boolean isSimReady(Context context) {
		TelephonyManager tm = telephony(context);
		// Unlike the string getters, this checks for a null manager and catches nothing; any state
		// other than READY gives false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * 设备唯一标识：Android ID
	 */
	public static String getUuid(Context context) {
		// This call has no try block, so an exception from the content resolver reaches the
		// caller.
		return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
