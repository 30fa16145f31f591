package cn.uc.gamesdk.core.common;

import org.json.JSONObject;

/**
 * 客户端配置：system.config 下发的 clientConfig 节点，供页面通过 getClientConfig 读取
 */
public class ClientConfig {
	/**
	 * Starts empty. set stores the given object as is, so a null passed in is returned by get.
	 */
	private static JSONObject config = new JSONObject();

	/**
	 * 保存解析到的 clientConfig 节点
	 */
	public static void set(JSONObject clientConfig) {
		config = clientConfig;
	}

	public static JSONObject get() {
		return config;
	}
}
