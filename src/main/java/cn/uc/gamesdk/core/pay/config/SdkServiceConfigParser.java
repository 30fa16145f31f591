/*
 * Reads the service config as a JSON array: it opens a stream through the parent's openConfig with
 * the conf path and the ucgamesdk path, reads the whole stream into a string and parses it. A read
 * or parse failure is logged and gives null. The stream is closed whenever it was opened.
 */
package cn.uc.gamesdk.core.pay.config;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StreamUtils;

/**
 * 解析 sdkServer_service_config.json
 */
public class SdkServiceConfigParser extends ConfigParser {

	/**
	 * 配置文件名称
	 */
	public static final String UCGAMESDK_CONFIG_PATH = "ucgamesdk/config/sdkServer_service_config.json";
	
	/**
	 * 配置文件名称
	 */
	public static final String CONF_CONFIG_PATH = "conf/sdkServer_service_config.json";
	
	/**
	 * 日志标识
	 */
	private static final String TAG = "SdkServiceServiceConfigParser";

	/**
	 * 构造 SdkServiceConfigParser 实例
	 */
	public SdkServiceConfigParser() {
		super();
	}

	/**
	 * 解析 sdkServer_service_config.json 文件内容
	 * 
	 * @return 配置内容的 JSON 数组。出错时返回 null
	 */
	@Override
	public JSONArray parseConfig() {
		InputStream inputStream = null;
		try {
			// 读取 sdkServer_service_config.json 文件内容
			inputStream = super.openConfig(CONF_CONFIG_PATH,UCGAMESDK_CONFIG_PATH);
			String jsonStr = StreamUtils.readString(inputStream);

			// 将内容转化为 JSON 数组
			JSONArray jsonArray = new JSONArray(jsonStr);
			// The file must hold a top-level array; an object or bad text throws JSONException and
			// the method returns null.
			return jsonArray;

		} catch (IOException e) {
			Logger.log(TAG, "parseConfig", "io",
					"读取sdkServer_service_config.json文件失败", e,
					3, AppConfig.moduleVersion);
		} catch (JSONException e) {
			Logger.log(TAG, "parseConfig", "json",
					"将sdkServer_service_config.json文件内容转化为JSON数组时失败", e,
					3, AppConfig.moduleVersion);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// A failed close is only warned about and does not change the value already
					// returned.
					Logger.warn(TAG, "parseConfig", "关闭文件输入流时失败");
				}
			}
		}
		// Reached only after an IOException or JSONException has been logged.
		return null;
	}
}
