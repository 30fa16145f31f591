/*
 * Builds the client section of SDK Server requests and the extension string inside it. Device ids,
 * the access point type and app settings are read from the global context on each call.
 */
package cn.uc.gamesdk.core.http;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.download2.NetworkUtil;
import cn.uc.gamesdk.core.util.DeviceInfo;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 客户端信息：请求中的 client 节点，以及其中的扩展信息 ex（"键:值"以逗号分隔的设备与网络信息）
 */
public class ClientInfo {

	/**
	 * 扩展信息：uuid（设备标识）、net（接入点类型）；withDeviceIds 为 true 时（只发给 SDK Server）另带 imei、imsi
	 */
	public static String getExtraInfo(boolean withDeviceIds) {
		StringBuilder sb = new StringBuilder();
		if (withDeviceIds) {
			sb.append("imei:").append(DeviceInfo.getImei(GlobalVars.context));
			// The trailing comma separates the device ids from the uuid. For example, with ids the
			// result reads "imei:A,imsi:B,uuid:C,net:wifi", and without them "uuid:C,net:wifi".
			sb.append(",imsi:").append(DeviceInfo.getImsi(GlobalVars.context)).append(',');
		}
		sb.append("uuid:").append(DeviceInfo.getUuid(GlobalVars.context));
		sb.append(",net:").append(NetworkUtil.getApnType(GlobalVars.context));
		return sb.toString();
	}

	/**
	 * 请求中的 client 节点：ve SDK 版本，os，fr 来源，mv 发起请求的模块版本，si 服务端下发的标识，ex 扩展信息
	 */
	static JSONObject toJson(String moduleVersion) throws JSONException {
		JSONObject client = new JSONObject();
		client.put("ve", AppConfig.version);
		client.put("os", "android");
		client.put("fr", AppConfig.from);
		client.put("mv", moduleVersion);
		client.put("si", SdkPreference.getSi());
		// The client section always includes the device ids.
		client.put("ex", getExtraInfo(true));
		return client;
	}
}
