package cn.uc.gamesdk.core.common;

import android.net.Uri;

import cn.uc.gamesdk.core.config.UrlParamStore;

import java.util.Map;

/**
 * 找出url要拼接的尾缀参数：system.config 的 urlAppendParams 按域名配置，值为空的参数由 WebBridge 填入
 */
public class UrlParamParser {

	/**
	 * @param url 要加载的url
	 * @return 该url域名配置的尾缀参数，没有配置时为null
	 */
	public static Map<String, String> parse(String url) {
		String host = Uri.parse(url).getHost();
		// A url without a host, such as a relative path, yields null without a lookup.
		return host == null ? null : UrlParamStore.get(host);
	}
}
