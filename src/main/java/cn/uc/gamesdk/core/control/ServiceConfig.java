/*
 * Lazily parses the server service config array and caches it under the class lock.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.pay.config.SdkServiceConfigParser;

import org.json.JSONArray;

/**
 * SDK Server 服务配置：sdkServer_service_config.json 中每个服务要加密的密码字段，首次使用时读取
 */
public class ServiceConfig {
	private static JSONArray sdkServerConfig = null;

	/**
	 * @return 服务配置数组；配置读取失败时为空数组，下次再读
	 */
	public static synchronized JSONArray getSdkServerConfig() {
		if (sdkServerConfig == null) {
			sdkServerConfig = new SdkServiceConfigParser().parseConfig();
			// A failed parse is not cached, so each call retries, returning a fresh empty array
			// until a parse succeeds.
			if (sdkServerConfig == null) {
				return new JSONArray();
			}
		}
		return sdkServerConfig;
	}
}
